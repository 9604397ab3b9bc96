/*
 * Each Channel wraps an int and uses a to answer whether a given number is one of the values
 * allowed for that channel. Ten shared instances cover the values 0 through 9, and message classes
 * such as Options and Response put these instances into the tables they build.
 */
package proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.cc_2;

public final class Channel implements cc_2 {
    public static final Channel CHANNEL_0;
    public static final Channel CHANNEL_1;
    public static final Channel CHANNEL_2;
    public static final Channel CHANNEL_3;
    public static final Channel CHANNEL_4;
    public static final Channel CHANNEL_5;
    public static final Channel CHANNEL_6;
    public static final Channel CHANNEL_7;
    public static final Channel CHANNEL_8;
    public static final Channel CHANNEL_9;
    /**
     * Chooses which allowed set a applies; values above 8 fall into the default case.
     */
    public final int value;

    static {
        CHANNEL_0 = new Channel(0);
        CHANNEL_1 = new Channel(1);
        CHANNEL_2 = new Channel(2);
        CHANNEL_3 = new Channel(3);
        CHANNEL_4 = new Channel(4);
        CHANNEL_5 = new Channel(5);
        CHANNEL_6 = new Channel(6);
        CHANNEL_7 = new Channel(7);
        CHANNEL_8 = new Channel(8);
        CHANNEL_9 = new Channel(9);
    }

    /**
     * Public, so values outside 0–9 can be created; each of them gets the default set {0, 1}.
     */
    public Channel(int value) {
        this.value = value;
    }

    @Override
    public final boolean a(int i) {
        // Allowed sets: values 0, 2 and 7 accept 0–2; values 1, 5, 8 and any others accept 0–1;
        // values 3 and 4 accept 0–4; value 6 accepts only 0 and 2. Example: CHANNEL_6.a(1) returns
        // false and a(2) returns true, while CHANNEL_9 uses the default set, so its a(2) is false.
        switch (this.value) {
            case 0:
                if (i != 0 && i != 1 && i != 2) {
                    return false;
                }
                break;
            case 1:
                if (i != 0 && i != 1) {
                    return false;
                }
                break;
            case 2:
                if (i != 0 && i != 1 && i != 2) {
                    return false;
                }
                break;
            case 3:
                if (i != 0 && i != 1 && i != 2 && i != 3 && i != 4) {
                    return false;
                }
                break;
            case 4:
                if (i != 0 && i != 1 && i != 2 && i != 3 && i != 4) {
                    return false;
                }
                break;
            case 5:
                if (i != 0 && i != 1) {
                    return false;
                }
                break;
            case 6:
                if (i != 0 && i != 2) {
                    return false;
                }
                break;
            case 7:
                if (i != 0 && i != 1 && i != 2) {
                    return false;
                }
                break;
            case 8:
                return i == 0 || i == 1;
            default:
                return i == 0 || i == 1;
        }
        return true;
    }
}
