/*
 * Holder with three top-level text values (version, charset, error), a MessageEntity, and a
 * VariablesBean describing one member with six text values and a list of SpaceEntity entries.
 * Callers reach the member data through getVariables() and then the member getters; every level is
 * null until set.
 */
package com.telsalia.fish.data;

import com.telsalia.fish.bean.MessageEntity;
import com.telsalia.fish.bean.SpaceEntity;

import java.util.List;

public class UserProfileData {
    private String version;
    private String charset;
    /**
     * error is text, not an exception or a numeric code; nothing here decides what counts as a
     * failure.
     */
    private String error;
    private MessageEntity message;
    private VariablesBean variables;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public MessageEntity getMessage() {
        return message;
    }

    public void setMessage(MessageEntity message) {
        this.message = message;
    }

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    /**
     * Same simple name as the nested types in UserLoginData and TaskSystemData, but a different
     * class with more fields; qualify it as UserProfileData.VariablesBean.
     */
    public static class VariablesBean {
        private String member_uid;
        private String member_username;
        private String nickName;
        private String avatar;
        /**
         * formhash is carried as an opaque string, neither generated nor checked here.
         */
        private String formhash;
        /**
         * groupid is text, so comparing it with a number needs parsing first.
         */
        private String groupid;
        /**
         * The getter returns this same list object; adding to it changes the profile, and a null
         * list means it was never set.
         */
        private List<SpaceEntity> space;

        public String getMember_uid() {
            return member_uid;
        }

        public void setMember_uid(String member_uid) {
            this.member_uid = member_uid;
        }

        public String getMember_username() {
            return member_username;
        }

        public void setMember_username(String member_username) {
            this.member_username = member_username;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getFormhash() {
            return formhash;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public List<SpaceEntity> getSpace() {
            return space;
        }

        public void setSpace(List<SpaceEntity> space) {
            this.space = space;
        }
    }
}
