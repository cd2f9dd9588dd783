/*
 * Plain getter and setter bean: a response shaped as variables.crimelist becomes a list of
 * CrimeEntity records, reached through getVariables().getCrimelist().
 */
package com.telsalia.fish.activity.user;

import com.telsalia.fish.bean.CrimeEntity;

import java.util.List;

public class DarkRoomData {
    private VariablesBean variables;

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class VariablesBean {
        private List<CrimeEntity> crimelist;

        public List<CrimeEntity> getCrimelist() {
            return crimelist;
        }

        public void setCrimelist(List<CrimeEntity> crimelist) {
            this.crimelist = crimelist;
        }
    }
}
