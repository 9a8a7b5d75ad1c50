/*
 * Contract for controlling one conference by id: leaving, answering, ending and detaching
 * listeners, plus two event types marking connection and end.
 */
package unnamed;

import com.telvilix.mhsdk.conf.Conference;

/**
 * 封装会议调度相关功能
 * 以及绑定/解绑定会议
 */
public interface ConferenceController {
    /** 获取会议 */
    Conference getConference();

    void leave();

    void answer();

    /** 解绑定会议 */
    void detach();

    void end();

    /** 会议连接成功 */
    final class ConferenceConnectedEvent {}

    /** 会议已结束 */
    final class ConferenceDisconnectedEvent {}
}
