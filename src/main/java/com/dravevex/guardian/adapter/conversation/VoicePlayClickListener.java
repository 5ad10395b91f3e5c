/*
 * Plays a sent or received voice message when its icon is clicked, allowing one playback at a time
 * across all instances. It tracks this through the static isPlaying and currentPlayListener fields
 * and the hosting activity's playMsgId. onClick stops any current playback, and returns if the
 * clicked message was the one playing; otherwise it calls playVoice, which routes audio to the
 * call stream and starts the player and the icon animation. Completion or a stop runs
 * stopPlayVoice, which restores the icon, the audio mode and playMsgId and redraws the adapter.
 * The activity must be a ChatActivity_, because every playMsgId access casts to it.
 */
package com.dravevex.guardian.adapter.conversation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravevex.guardian.App;
import com.dravevex.guardian.R;
import com.dravevex.guardian.activities.conversation.ChatActivity_;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

/**
 *
 * 语音播放类
 */
public class VoicePlayClickListener implements View.OnClickListener{

    Message message;
    VoiceMessage voiceBody;
    ImageView iv_read_status;
    Activity activity;
    ImageView voiceIconView;

    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer = null;
    /**
     * Static, so every listener sees whether any voice is playing and which listener owns that
     * playback.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;
    private BaseAdapter adapter;
    //会话类型
    private Conversation.ConversationType conversationType;

    public VoicePlayClickListener(Message message, ImageView v,
                                  ImageView iv_read_status, BaseAdapter adapter,
                                  Activity activity, String username) {
        this.message = message;
        voiceBody = (VoiceMessage) message.getContent();
        this.iv_read_status = iv_read_status;
        this.adapter = adapter;
        this.voiceIconView = v;
        this.activity = activity;
        this.conversationType = message.getConversationType();
    }

    /**
     * 停止语音播放
     */
    public void stopPlayVoice() {
        // voiceAnimation is only assigned in showAnimation, so this relies on playback having
        // started through playVoice.
        voiceAnimation.stop();
        // 判断语音是接收还是发送
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            voiceIconView.setImageResource(R.mipmap.chatfrom_voice_playing);
        } else {
            voiceIconView.setImageResource(R.mipmap.chatto_voice_playing);
        }
        // 停止语音播放
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Undoes playVoice: the audio mode returns to normal, playMsgId -1 marks that no message
        // is playing, and the adapter redraws its rows so their icons match.
        isPlaying = false;
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        ((ChatActivity_)activity).playMsgId = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * 播放语音
     */
    public void playVoice(Uri uri) {
        if (uri != null) {
            ((ChatActivity_)activity).playMsgId = message.getMessageId();
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer = new MediaPlayer();
            audioManager.setSpeakerphoneOn(false);
            // Turning the speakerphone off and using in-call mode with the voice-call stream sends
            // playback to the earpiece rather than the loudspeaker.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            try {
                mediaPlayer.setDataSource(App.getCon(), uri);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The player is released and nulled here first, so the null check in
                        // stopPlayVoice skips a second release.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        stopPlayVoice(); // stop animation
                    }
                });
                isPlaying = true;
                // Recorded so that a click handled by another message's listener can stop this
                // playback.
                currentPlayListener = this;
                mediaPlayer.start();
                showAnimation();
                if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                }

            } catch (Exception e) {
                // A failed setDataSource or prepare leaves the state as if nothing had played: the
                // player is released, the flag is cleared, and the audio mode and playMsgId are
                // reset.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isPlaying = false;
                audioManager.setMode(AudioManager.MODE_NORMAL);
                ((ChatActivity_)activity).playMsgId = -1;
                Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 显示语音图标按钮动画
    private void showAnimation() {
        // 播放动画
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            voiceIconView.setImageResource(R.anim.voice_from_icon);
        } else {
            voiceIconView.setImageResource(R.anim.voice_to_icon);
        }
        // The resource set just above is cast to AnimationDrawable, so both anim resources must be
        // animation lists.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // Clicking the message that is already playing acts as a toggle and only stops it.
            // Clicking a different message stops the old one and falls through to play this one.
            if (message.getMessageId() == ((ChatActivity_)activity).playMsgId) {
                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();
        }

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            playVoice(voiceBody.getUri());
        } else {
            // 收到的消息
            Message.ReceivedStatus receivedStatus = message.getReceivedStatus();
            // While the received status reports isDownload, a toast asks the user to tap later and
            // nothing plays.
            if (receivedStatus.isDownload()) {
                // 语音正在下载中
                Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
                return;
            } else {
                playVoice(voiceBody.getUri());
                // The task does no background work. Its onPostExecute only runs
                // notifyDataSetChanged on the UI thread, after this click handler has finished.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        adapter.notifyDataSetChanged();
                    }
                }.execute();
            }

        }

    }
}
