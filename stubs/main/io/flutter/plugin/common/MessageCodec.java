// Stand-in for Flutter's MessageCodec type (io.flutter is on no registry here).
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
