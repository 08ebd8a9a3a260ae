package com.alririo.team.dialogs;

public class UpdateDialog {

    // The app's store page, shared from the side menu.
    public static final String UPDATE_LINK = "https://play.google.com/store/apps/details?id=com.example.vpnapp";

}
