package com.pelsavio.imss.ui.system;

import com.pelsavio.imss.ui.framework.BaseAction;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Base of the system actions.
 */
public abstract class SystemBaseAction extends BaseAction {

	/**
	 * Whether port is taken on this machine by something else than the service whose own port is
	 * defaultPort (that one is never "in use": the service itself holds it). protocol 1 is TCP (a
	 * listener answers on 127.0.0.1, or the port can't be bound), 2 is UDP (the port can't be
	 * bound). Ports below 1024 are only checked by connecting, as binding them needs root.
	 */
	protected boolean PortIsInUse(int port, int defaultPort, int protocol) {
		// The service's own port, 0 or less, and anything above 65535 are never reported as in
		// use.
		if (port == defaultPort || port <= 0 || port > 65535) {
			return false;
		}
		if (protocol == 2) {
			try (DatagramSocket s = new DatagramSocket(null)) {
				s.bind(new InetSocketAddress(port));
				return false;
			} catch (BindException e) {
				// Binding below 1024 can fail for lack of root rights, so only ports from 1024 up
				// count as taken.
				return port >= 1024;
			} catch (IOException e) {
				return false;
			}
		}
		// TCP first tries a 500 ms connect to loopback; a listener that answers means the port is
		// taken.
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			debugLog.debug("port " + port + " answers on 127.0.0.1");
			return true;
		} catch (IOException e) {
			// nothing listens on the loopback address: try the port on every address
		}
		if (port < 1024) {
			return false;
		}
		try (ServerSocket s = new ServerSocket()) {
			// With address reuse off, the bind fails while another socket still holds the port.
			s.setReuseAddress(false);
			s.bind(new InetSocketAddress(port));
			return false;
		} catch (IOException e) {
			debugLog.debug("port " + port + " can't be bound: " + e.getMessage());
			return true;
		}
	}
}
