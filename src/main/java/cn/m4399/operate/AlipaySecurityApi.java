/*
 * Declares one RPC call, reportDeviceData, bound to the operation named in its annotation.
 */
package cn.m4399.operate;

public interface AlipaySecurityApi {
  @RpcOperation(value = "alipay.security.device.data.report")
  DeviceDataReportResult reportDeviceData();
}
