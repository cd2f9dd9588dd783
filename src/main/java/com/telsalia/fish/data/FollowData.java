/*
 * Mirrors a nested shape: the top object holds variables, and variables holds the followUser list
 * of FollowBean entries. Reaching the list takes two steps, getVariables().getFollowUser(), and
 * either step can return null when unset.
 */
package com.telsalia.fish.data;

import java.util.List;

public class FollowData {
    private VariablesBean variables;

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class VariablesBean {
        /**
         * Null and empty differ: the list is null when never set and empty when set to an empty
         * list.
         */
        private List<FollowBean> followUser;

        public List<FollowBean> getFollowUser() {
            return followUser;
        }

        public void setFollowUser(List<FollowBean> followUser) {
            this.followUser = followUser;
        }

        public static class FollowBean {
            private String uid;
            /**
             * followuid is stored apart from uid, and each entry keeps both.
             */
            private String followuid;
            private String dateline;
            /**
             * mutual and status are Strings; compare them with equals against the expected text.
             */
            private String mutual;
            private String status;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getFollowuid() {
                return followuid;
            }

            public void setFollowuid(String followuid) {
                this.followuid = followuid;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getMutual() {
                return mutual;
            }

            public void setMutual(String mutual) {
                this.mutual = mutual;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
