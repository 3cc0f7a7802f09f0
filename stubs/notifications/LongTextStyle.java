// Stand-in for AndroidX's big-text notification style: written from the app's calls only.
package notifications;

public final class LongTextStyle {
    public final int kind;
    public CharSequence bigText;

    public LongTextStyle(int kind) {
        this.kind = kind;
    }
}
