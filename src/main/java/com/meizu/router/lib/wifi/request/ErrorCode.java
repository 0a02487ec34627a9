package com.meizu.router.lib.wifi.request;

import com.meizu.router.lib.base.Marker;

/**
 * Despite the ERROR_ prefix, several constants report success. Every code is unique and ascending,
 * running from 1 to 100.
 */
public enum ErrorCode implements Marker {
    ERROR_GET_TOKEN(1),//获取Token失败
    ERROR_GET_SPEED(2),//获取下载速度失败
    ERROR_GET_BIND_ROUTER_LIST(3),//获取绑定路由器列表失败
    ERROR_GET_ROUTER_INFO(4),// 获取路由器加密信息失败
    ERROR_GET_DISK_INFO(5),//获取存储空间信息失败
    ERROR_GET_THUNDER_CODE(6),//获取虚拟网卡信息失败
    ERROR_THUNDER_BIND_FAILED(7),//开始绑定虚拟网卡失败
    ERROR_THUNDER_BIND_SUCCESS(8),//开始绑定虚拟网卡成功
    ERROR_GET_WIFI_SETTINGS(9),//获取WIFI配置失败
    ERROR_SET_PSW_FAILED(10),//修改密码失败
    ERROR_SET_PSW_SUCCESS(11),//修改密码成功
    ERROR_VERIVY_PSW_FAILED(12),//验证密码失败
    ERROR_VERIVY_PSW_SUCCESS(13),//验证密码成功
    ERROR_REBOOT_FAILED(14),//重启路由器失败
    ERROR_REBOOT_SUCCESS(15),//重启路由器成功
    ERROR_RESTORE_FAILED(16),//恢复出厂设置失败
    ERROR_RESTORE_SUCCESS(17),//恢复出厂设置成功
    ERROR_UPDATE_INFO(18),//获取当前路由器的系统信息
    ERROR_UPDATE(19),//升级路由器
    ERROR_BIND_FAILED(20),//绑定路由器失败
    ERROR_BIND_SUCCESS(21),//绑定路由器成功
    ERROR_START_DOWNLOAD_FAILED(22),//开始下载失败
    ERROR_START_DOWNLOAD_SUCCESS(23),//开始下载成功
    ERROR_OPERATE_DOWNLOAD_FAILED(24),//操作下载任务失败
    ERROR_OPERATE_DOWNLOAD_SUCCESS(25),//操作下载任务成功
    ERROR_SET_WIFI_SETTINGS_FAILED(26),//设置WIFI配置失败
    ERROR_SET_WIFI_SETTINGS_SUCCESS(27),//设置WIFI配置成功
    ERROR_SET_WAN_TYPE_FAILED(28),//设置连入因特网模式失败
    ERROR_SET_WAN_TYPE_SUCCESS(29),//设置连入因特网模式成功
    ERROR_GET_WAN_TYPE_FAILED(30),//获取连入因特网模式失败
    ERROR_GET_SMB_STATUS_FAILED(31),//获取局域网共享状态失败
    ERROR_SET_SMB_STATUS_SUCCESS(32),//设置局域网共享状态成功
    ERROR_SET_SMB_STATUS_FAILED(33),//设置局域网共享状态失败
    ERROR_SET_ENHANCE_MODE_SUCCESS(34),//设置极智模式成功
    ERROR_SET_ENHANCE_MODE_FAILED(35),//设置极智模式失败
    ERROR_GET_ENHANCE_MODE_FAILED(36),//获取极智模式失败
    ERROR_SET_HDD_PROTECT_FAILED(37),//设置磁盘防护模式失败
    ERROR_SET_HDD_PROTECT_SUCCESS(38),//设置磁盘防护模式成功
    ERROR_GET_HDD_PROTECT_FAILED(39),//获取磁盘防护模式失败
    ERROR_FORMAT_DISK_FAILED(40),//格式化磁盘失败
    ERROR_FORMAT_DISK_SUCCESS(41),//格式化磁盘成功
    ERROR_SET_DEVICE_NAME_SUCCESS(42),//设置设备名称成功
    ERROR_SET_DEVICE_NAME_FAILED(43),//设置设备名称失败
    ERROR_SET_WAN_SWITCH_FAILED(44),//开启Wan口失败
    ERROR_SET_WAN_SWITCH_SUCCESS(45),//开启wan口成功
    ERROR_SET_DISK_ACCESS_FAILED(46),//启用关闭硬盘失败
    ERROR_SET_DISK_ACCESS_SUCCESS(47),//启用关闭硬盘成功
    ERROR_GET_DEVICE_LIST(48),//获取连接设备列表失败
    ERROR_GET_DEVICE_DETAILS_FAILED(49),//获取连接设备的属性失败
    ERROR_GET_DOWNLOAD_LIST(50),//获取下载列表失败
    ERROR_GET_HISTORY_LIST(51), //获取下载历史列表失败
    ERROR_GET_DEVICE_TOKEN_REMOTE_UNSUPPORT(52), //远程暂不支持获取验证码
    ERROR_GET_THUNDER_CODE_REMOTE_UNSUPPORT(53), //远程暂不支持获取虚拟网卡信息
    ERROR_START_THUNDER_BIND_REMOTE_UNSUPPORT(54), //远程暂不支持开始绑定虚拟网卡
    ERROR_SET_PASSWORD_REMOTE_UNSUPPORT(55), //远程暂不支持修改密码
    ERROR_VERIFY_PASSWORD_REMOTE_UNSUPPORT(56), //远程暂不支持验证密码
    ERROR_SET_RESTORE_FACTORY_REMOTE_UNSUPPORT(57), //远程暂不支持恢复出厂设置
    ERROR_GET_BACKUP_INFO_REMOTE_UNSUPPORT(58), //远程暂不支持获取备份信息
    ERROR_SET_BIND_REMOTE_UNSUPPORT(59), //远程暂不支持绑定远程路由
    ERROR_GET_WAN_TYPE_REMOTE_UNSUPPORT(60), //远程暂不支持获取连接因特网模式应
    ERROR_SET_WAN_TYPE_REMOTE_UNSUPPORT(61), //远程暂不支持设置连接因特网模式应
    ERROR_SET_HDD_PROTECT_REMOTE_UNSUPPORT(62), //远程暂不支持设置硬盘保护
    ERROR_GET_HDD_PROTECT_REMOTE_UNSUPPORT(63), //远程暂不支持获取硬盘保护
    ERROR_SET_FORMAT_DISK_REMOTE_UNSUPPORT(64), //格式化磁盘功能暂不支持命令
    ERROR_ARRAY_BACKUP_FOLDER_DATA_FAILDER(65), //组装备份的文件夹命令数据出错
    ERROR_BACKUP_FOLDER_FAILDER(66), //备份文件夹失败
    ERROR_GET_ROUTER_BIND_STATE(67), //获取路由器绑定状态失败
    ERROR_GET_FILES_LIST_ERROR(68), //获取远程路由器下的文件列表失败
    ERROR_ROUTER_UNBIND_SUCCESS(69), //路由器解绑成功
    ERROR_ROUTER_UNBIND_FAILED(70), //路由器解绑失败
    ERROR_SCAN_BLE_SWITCH_SUCCESS(71), //设置主机是否开启扫描成功
    ERROR_SCAN_BLE_SWITCH_FAILED(72), //设置主机是否开启扫描失败
    ERROR_WAN_SEARCH_ROUTER(73), //组网失败
    ERROR_WAN_SET_MAIN_ROUTER_FAILED(74), //设置主路由失败
    ERROR_WAN_SET_MAIN_ROUTER_SUCCESS(75), //设置主路由成功
    ERROR_VERIVY_PSW_NETWORK_ERROR(76), //验证密码网络异常
    ERROR_DETECT_LAN_ROUTER_INFO(77), //侦测附近的路由信息
    ERROR_DETECT_WAN_STATE_FAILED(78), //侦测WAN状态失败
    ERROR_DETECT_WAN_STATE_SUCCESS(79), //侦测WAN状态成功
    ERROR_CHECK_APP_UPDATE_ERROR(80), //硬件信息检查APP是否需要升级失败
    ERROR_SET_LED_STATUS_SUCCESS(81), //设置LED状态开关
    ERROR_SET_LED_STATUS_FAILED(82), //设置LED状态开关
    ERROR_GET_LED_STATUS_FAILED(83), //获取LED状态
    ERROR_DETECT_WAN_RETRY_ERROR(84), //侦测WAN次数上限
    ERROR_SET_SPEED_LIMIT_SUCCESS(85), //设置单终端限速开关成功
    ERROR_SET_SPEED_LIMIT_FAILED(86), //设置单终端限速开关失败
    ERROR_GET_SPEED_LIMIT_FAILED(87), //获取单终端限速开关失败
    ERROR_SET_THUNDER_SPEED_LIMIT_SUCCESS(88), //设置迅雷下载限速开关成功
    ERROR_SET_THUNDER_SPEED_LIMIT_FAILED(89), //设置迅雷下载限速开关失败
    ERROR_GET_THUNDER_SPEED_LIMIT_FAILED(90), //获取迅雷下载限速开关失败
    ERROR_DETECT_WAN_STATE_TIMEOUT(91),//侦测WAN的请求超时
    ERROR_SET_WIRELESS_BAND_WIDTH_SUCCESS(92),//设置无线频宽成功
    ERROR_SET_WIRELESS_BAND_WIDTH_FAILED(93),//设置无线频宽失败
    ERROR_GET_WIRELESS_BAND_WIDTH_SUCCESS(94),//获取无线频宽成功
    ERROR_GET_WIRELESS_BAND_WIDTH_FAILED(95),//获取无线频宽失败
    /**
     * From here on each code is chained to the one above it. For example, 95 + 1 = 96, and so on
     * up to ERROR_CONNECT_WIFI_FAILED = 100. A referenced constant must stay declared above its
     * user, because an enum constant cannot read a later one.
     */
    ERROR_ROUTER_OFFLINE(ERROR_GET_WIRELESS_BAND_WIDTH_FAILED.code + 1),//路由已离线
    ERROR_CHECK_WAN_SUCCESS(ERROR_ROUTER_OFFLINE.code + 1),//检测路由是否能上网成功
    ERROR_CHECK_WAN_FAILED(ERROR_CHECK_WAN_SUCCESS.code + 1),//检测路由是否能上网失败
    ERROR_CONNECT_WIFI_SUCCESS(ERROR_CHECK_WAN_FAILED.code + 1),//连接WIFI成功
    ERROR_CONNECT_WIFI_FAILED(ERROR_CONNECT_WIFI_SUCCESS.code + 1);//连接WIFI失败

    /**
     * Currently code equals ordinal() + 1; for example, ERROR_GET_TOKEN has ordinal 0 and code 1.
     * Reordering the constants moves their ordinals but leaves the explicit codes as written, so
     * compare by code.
     */
    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }
}
