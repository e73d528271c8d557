// Stand-in for the Cleverbot web service, reached as the HTTP proxy: it turns each line back.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

public class CleverbotStandIn extends Thread {

    private final ServerSocket socket;

    public CleverbotStandIn(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        new CleverbotStandIn(Integer.parseInt(args[0])).start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * The page answers with nothing, the web service with a reply to the form's stimulus.
     */
    @Override
    public void run() {
        while (true) {
            try {
                Socket client = socket.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                int length = 0;
                for (String line = in.readLine(); line.length() > 0; line = in.readLine()) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                char[] body = new char[length];
                for (int read = 0; read < length; read += in.read(body, read, length - read));
                String reply = "";
                for (String field : new String(body).split("&")) {
                    if (field.startsWith("stimulus=")) {
                        // Unlike the real service, the reply only echoes the decoded stimulus:
                        // stimulus=how+are+you gives Why do you say "how are you"?
                        reply = "Why do you say \"" + URLDecoder.decode(field.substring(9), "UTF-8") + "\"?";
                    }
                }
                // Any method or path gets 200, and a body without stimulus gets an empty reply.
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.getBytes("UTF-8").length
                        + "\r\nConnection: close\r\n\r\n" + reply).getBytes("UTF-8"));
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
