/*
 * Pairs a user message with the bot's answer as an unchangeable value and reports view type 0.
 */
package com.dallalix.fakechatbot;

class ChatBotMsgs implements MsgType {


    private final String MyMsg;
    private final String RoboAns;

    ChatBotMsgs(String MyMsg, String RoboAns) {

        this.MyMsg=MyMsg;
        this.RoboAns = RoboAns;

    }

    public String getMyMsg() {
        return MyMsg;
    }

    public String getRoboAns() {
        return RoboAns;
    }

    @Override
    public int getMsgType() {
        return 0;
    }
}
