/*
 * Mirrors a user reply from the food server: a code, a message and a data block holding a token, a
 * link field and a nested user record. JSON parsing fills the fields through their setters by
 * name, so each field name matches a key in the reply, underscores included. The nested classes
 * are static and carry no logic; every value stays as it was received.
 */
package com.telsalia.fish.activity.food;

public class DataFoodUser {
    private int code;
    private String msg;
    /**
     * Null when the reply carries no "data" object.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String token;
        private String generate_link_four;
        /**
         * The user record sits inside the data block, so it is reached through
         * getData().getUser().
         */
        private UserBean user;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getGenerate_link_four() {
            return generate_link_four;
        }

        public void setGenerate_link_four(String generate_link_four) {
            this.generate_link_four = generate_link_four;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    /**
     * UserBean is a separate static class but is only referenced from DataBean.
     */
    public static class UserBean {
        /**
         * Every user value, including the is_login and is_sign_status flags, is stored as a
         * string; nothing here turns them into numbers or booleans.
         */
        private String integral;
        private String is_login;
        private String is_sign_status;

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getIs_login() {
            return is_login;
        }

        public void setIs_login(String is_login) {
            this.is_login = is_login;
        }

        public String getIs_sign_status() {
            return is_sign_status;
        }

        public void setIs_sign_status(String is_sign_status) {
            this.is_sign_status = is_sign_status;
        }
    }
}
