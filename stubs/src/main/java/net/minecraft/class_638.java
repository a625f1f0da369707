// Stand-in for Minecraft 1.21.11's ClientWorld (class_638): its time in ticks.
package net.minecraft;

public class class_638 {
    private long time;

    /** The world's time in ticks. */
    public long method_75260() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
