/*
 * Keeps one shared factory and registers it under the "QR_code" view type that Dart must use;
 * getCameraViewFactory returns null until registerWith has run.
 */
package com.jalrilio.moza.qrscan;

import io.flutter.plugin.common.PluginRegistry;

public class CameraViewFlutterPlugin {


  private static CameraViewFactory cameraViewFactory;

  public static CameraViewFactory getCameraViewFactory() {
    return cameraViewFactory;
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    cameraViewFactory = new CameraViewFactory(registrar.activity());// 初始化
    registrar.platformViewRegistry().registerViewFactory("QR_code", cameraViewFactory);
  }

}
