/*
 * Reuses the user search screen as it is and only gives it a different page title.
 */
package com.wx.credit.activity;

public class AddFriendActivity extends SearchActivity {

    @Override
    public String getPageTitle() {
        return "添加好友";
    }
}
