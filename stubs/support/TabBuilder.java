// Stand-in for the custom-tabs intent builder: written from the app's calls only.
package support;

import app.device.DeviceIdentity;

public final class TabBuilder {
    public final int kind;

    public TabBuilder(int kind) {
        this.kind = kind;
    }

    public DeviceIdentity build() {
        return new DeviceIdentity(7);
    }
}
