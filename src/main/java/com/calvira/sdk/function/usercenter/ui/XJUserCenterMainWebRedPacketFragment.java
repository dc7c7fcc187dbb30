package com.calvira.sdk.function.usercenter.ui;

/**
 * The platform's red-packet web page for the signed-in account (page 21).
 */
public class XJUserCenterMainWebRedPacketFragment extends XJUserCenterMainWebFragment {

    @Override
    protected String getTitle() {
        return "红包";
    }

    @Override
    protected String getPagePath() {
        return "/web/redPacket.jhtml";
    }
}
