/*
 * Holds one entry of the list BankAdapter shows: id, money, allIncome and ulock, all as strings.
 * BankAdapter reads money, allIncome and ulock, and treats ulock equal to "1" as one state and
 * every other value, null included, as the other.
 */
package com.telsalia.fish.activity.account;

public class BankData {
    private String id;
    private String money;
    private String allIncome;
    private String ulock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAllIncome() {
        return allIncome;
    }

    public void setAllIncome(String allIncome) {
        this.allIncome = allIncome;
    }

    public String getUlock() {
        return ulock;
    }

    public void setUlock(String ulock) {
        this.ulock = ulock;
    }
}
