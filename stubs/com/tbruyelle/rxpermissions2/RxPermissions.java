// Stand-in for the RxPermissions library, which is not served; MainActivity only declares a field of this type.
package com.tbruyelle.rxpermissions2;

public class RxPermissions {
}
