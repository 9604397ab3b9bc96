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
    public final int value;

    static {
        int i = 0;
        CHANNEL_0 = new Channel(i);
        int i2 = 1;
        CHANNEL_1 = new Channel(i2);
        int i3 = 2;
        CHANNEL_2 = new Channel(i3);
        int i4 = 3;
        CHANNEL_3 = new Channel(i4);
        int i5 = 4;
        CHANNEL_4 = new Channel(i5);
        int i6 = 5;
        CHANNEL_5 = new Channel(i6);
        int i7 = 6;
        CHANNEL_6 = new Channel(i7);
        int i8 = 7;
        CHANNEL_7 = new Channel(i8);
        int i9 = 8;
        CHANNEL_8 = new Channel(i9);
        int i10 = 9;
        CHANNEL_9 = new Channel(i10);
    }

    public Channel(int value) {
        this.value = value;
    }

    @Override
    public final boolean a(int i) {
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
