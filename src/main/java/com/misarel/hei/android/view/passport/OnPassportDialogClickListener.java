/*
 * Callbacks that passport fragments use to ask their host dialog to close, go back, switch login
 * type (with the type it came from), resize or hide its root view.
 */
package com.misarel.hei.android.view.passport;

/**
 * @api {INTERFACE} OnPassportDialogClickListener 信息栏监听
 * @apiGroup passport
 */
public interface OnPassportDialogClickListener {

    void onCloseClick();

    void onBackClick(PassportLoginType passportLoginType);

    void onChangeLoginType(PassportLoginType loginType, PassportLoginType sourceType);

    void changeDialogHeight(int height, String loginType);

    void setRootViewVisibility(int visibility);
}
