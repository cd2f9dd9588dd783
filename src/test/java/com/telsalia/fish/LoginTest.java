/*
 * Drives the login screen through the inherited login helper and checks both outcomes: correct
 * credentials make the screen finish, while a wrong password keeps it open and sets an error on
 * the password field.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Harness {

    @Test
    public void rightPasswordLogsInAndClosesTheScreen() {
        assertTrue(login("xiaoyu", "xiaoyu123").isFinishing());
    }

    @Test
    public void wrongPasswordStaysWithAnErrorOnThePassword() {
        Activity login = login("xiaoyu", "wrong");
        assertFalse(login.isFinishing());
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
    }
}
