/*
 * A topic record with three constructors, each filling a longer prefix of channel, topic, setter
 * and date. Fields not passed stay null; for example, TopicInfo(channel) leaves topic, setter and
 * date null until they are assigned.
 */
package unnamed;

import java.util.Date;

/**
 * A channel's topic, who set it and when.
 */
public class TopicInfo {
    public Package channel;
    public MessageText topic;
    public ConnectionHolder setter;
    public Date date;

    public TopicInfo(Package channel) {
        this.channel = channel;
    }

    public TopicInfo(Package channel, MessageText topic) {
        this.channel = channel;
        this.topic = topic;
    }

    public TopicInfo(Package channel, MessageText topic, ConnectionHolder setter, Date date) {
        this.channel = channel;
        this.topic = topic;
        this.setter = setter;
        this.date = date;
    }
}
