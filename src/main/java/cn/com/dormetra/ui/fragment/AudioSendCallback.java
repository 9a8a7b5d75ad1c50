/*
 * Receives the outcome of a voice upload started by ChatInputFragment.stopVoiceRecord. Success
 * sets the message status to 1 and failure logs the code and sets status 2. In both cases the
 * numbered copy of the recording at path is deleted, so each copy lives only until its send
 * finishes.
 */
package cn.com.dormetra.ui.fragment;

import java.io.File;

import cn.com.dormetra.phonecall.ChatMessage;

import unnamed.HttpApi;
import unnamed.Logger;

final class AudioSendCallback implements HttpApi.ResultCallback {

  final ChatInputFragment fragment;
  final ChatMessage message;
  final String path;

  AudioSendCallback(ChatInputFragment fragment, ChatMessage message, String path) {
    this.fragment = fragment;
    this.message = message;
    this.path = path;
  }

  @Override
  public void onSuccess(Object result) {
    Logger.warn(new Object[] { "sendAudio ok" });
    message.setStatus(1);
    (new File(path)).delete();
  }

  @Override
  public void onFailure(int code, Object result) {
    Logger.errorFormat("sendAudio failed, errCode=%d, %s", new Object[] { Integer.valueOf(code), result });
    message.setStatus(2);
    (new File(path)).delete();
  }
}
