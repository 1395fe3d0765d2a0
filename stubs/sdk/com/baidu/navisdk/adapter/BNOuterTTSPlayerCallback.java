// Stand-in for the Baidu navigation SDK: an outside text-to-speech player.
package com.baidu.navisdk.adapter;

public interface BNOuterTTSPlayerCallback {

    void stopTTS();

    void resumeTTS();

    void releaseTTSPlayer();

    int playTTSText(String text, int type);

    void phoneHangUp();

    void phoneCalling();

    int getTTSState();

    void pauseTTS();

    void initTTSPlayer();
}
