/*
 * Holder pairing a MessageEntity with a small VariablesBean that carries member_uid and
 * lockPattern as text; it only stores what it is given.
 */
package com.telsalia.fish.data;

import com.telsalia.fish.bean.MessageEntity;

public class UserLoginData {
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

    /**
     * A different class from the same-named nested types in other records; refer to it as
     * UserLoginData.VariablesBean.
     */
    public static class VariablesBean {
        private String member_uid;
        /**
         * lockPattern is kept as an opaque String; nothing here checks or compares it.
         */
        private String lockPattern;

        public String getMember_uid() {
            return member_uid;
        }

        public void setMember_uid(String member_uid) {
            this.member_uid = member_uid;
        }

        public String getLockPattern() {
            return lockPattern;
        }

        public void setLockPattern(String lockPattern) {
            this.lockPattern = lockPattern;
        }
    }
}
