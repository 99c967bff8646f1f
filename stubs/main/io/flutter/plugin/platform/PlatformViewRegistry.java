// Stand-in for Flutter's PlatformViewRegistry (io.flutter is on no registry here).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
