#!/usr/bin/env bash
# 替身（stand-in）启动脚本：启动打印平台替身和打印机替身，再从 target/run 启动打印服务程序
# （登录地址经代理设置指向平台替身）；程序退出时停止替身。需要带系统托盘的桌面（如 Xvfb 加 trayer）。
set -u
cd "$(dirname "$0")/.."
[ -f target/printservice.jar ] || mvn -B -q package -DskipTests || exit 1
java stubs/PrintServer.java 8765 &
server=$!
java stubs/Printer.java 127.0.0.2 127.0.0.3 &
printer=$!
trap 'kill $server $printer 2>/dev/null' EXIT
sleep 3
mkdir -p target/run
cd target/run
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8765 -jar ../printservice.jar
