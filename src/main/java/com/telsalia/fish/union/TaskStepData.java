/*
 * Holds one step or comment entry as String fields with a getter and a setter each: identifiers,
 * an index, a type, a name, the step text and the submitted text, plus grade, comment, an edit
 * flag and two image URI strings. Setters store values unchanged and nothing is checked, so an
 * unset field reads null.
 */
package com.telsalia.fish.union;

public class TaskStepData {
    private String step_id;
    private String task_id;
    /**
     * step_index is text, so sorting on it as a string puts "10" before "2" unless the caller
     * parses it first.
     */
    private String step_index;
    private String step_type;
    private String step_name;
    private String step_text;
    /**
     * Kept apart from step_text; setting one does not alter the other.
     */
    private String step_text_submit;
    private String create_time;
    private String u_uid;

    public String getU_uid() {
        return u_uid;
    }

    public void setU_uid(String u_uid) {
        this.u_uid = u_uid;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Declared after their accessors; Java field lookup ignores declaration order, so this
     * placement changes nothing.
     */
    private String grade;
    private String comment;
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStep_index() {
        return step_index;
    }

    public void setStep_index(String step_index) {
        this.step_index = step_index;
    }

    public String getStep_type() {
        return step_type;
    }

    public void setStep_type(String step_type) {
        this.step_type = step_type;
    }

    public String getStep_name() {
        return step_name;
    }

    public void setStep_name(String step_name) {
        this.step_name = step_name;
    }

    public String getStep_text() {
        return step_text;
    }

    public void setStep_text(String step_text) {
        this.step_text = step_text;
    }

    public String getStep_id() {
        return step_id;
    }

    public void setStep_id(String step_id) {
        this.step_id = step_id;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(String isEdit) {
        this.isEdit = isEdit;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * isEdit is a String, not a boolean; callers compare its text, and an unset value reads null.
     */
    private String isEdit;
    /**
     * imageUri and collectImageUri are independent Strings; nothing here parses them as URIs or
     * checks their form.
     */
    private String imageUri;
    private String collectImageUri;

    public String getCollectImageUri() {
        return collectImageUri;
    }

    public void setCollectImageUri(String collectImageUri) {
        this.collectImageUri = collectImageUri;
    }

    public String getStep_text_submit() {
        return step_text_submit;
    }

    public void setStep_text_submit(String step_text_submit) {
        this.step_text_submit = step_text_submit;
    }
}
