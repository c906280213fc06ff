package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * UpdateServer-替代升级服务器 update.example 的本机文件服务器（桩）
 * 按请求路径提供目录中的文件（版本文件、新版本安装包），找不到时返回 404。
 * 应用经 http.proxyHost=127.0.0.1、http.proxyPort=端口 访问它。
 * 运行：java stubs/UpdateServer.java <目录> <端口>
 */
public class UpdateServer {

	public static HttpServer start(final File folder, int port) throws IOException{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					byte[] data = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, data.length);
					OutputStream out = exchange.getResponseBody();
					out.write(data);
					out.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException{
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("UpdateServer: " + args[0] + " on 127.0.0.1:" + args[1]);
	}
}
