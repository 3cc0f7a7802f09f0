// Stand-in for Play services' tagged logger: written from the app's calls only.
package logging;

public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }
}
