/*
 * Two-level holder: a MessageEntity plus a VariablesBean whose only content is a list of
 * TasklistBean entries, each with five text values. Reaching one entry means walking
 * getVariables().getTasklist().get(i), and any level may be null if it was never set.
 */
package com.telsalia.fish.data;

import com.telsalia.fish.bean.MessageEntity;

import java.util.List;

public class TaskSystemData {
    private MessageEntity message;
    private VariablesBean variables;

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

    public static class VariablesBean {
        /**
         * Null and empty differ: null means the list was never set, while an empty list was set
         * with no entries; callers that iterate need a null check.
         */
        private List<TasklistBean> tasklist;

        public List<TasklistBean> getTasklist() {
            return tasklist;
        }

        public void setTasklist(List<TasklistBean> tasklist) {
            this.tasklist = tasklist;
        }

        public static class TasklistBean {
            private String taskid;
            private String name;
            private String icon;
            /**
             * bonus is text, so a number must be parsed out of it; csc is kept as-is and given no
             * meaning here.
             */
            private String bonus;
            private String csc;

            public String getTaskid() {
                return taskid;
            }

            public void setTaskid(String taskid) {
                this.taskid = taskid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getBonus() {
                return bonus;
            }

            public void setBonus(String bonus) {
                this.bonus = bonus;
            }

            public String getCsc() {
                return csc;
            }

            public void setCsc(String csc) {
                this.csc = csc;
            }
        }
    }
}
