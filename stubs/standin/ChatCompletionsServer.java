// Stand-in for an OpenAI-style chat-completions provider (the real providers cannot be reached):
// POST <base>/chat/completions on 127.0.0.1. The reply's content is computed from the request's
// model and last user message. Usage: ChatCompletionsServer <port> [key]; with a key, a request
// without "Authorization: Bearer <key>" gets 401. A body that is not a chat request gets 400.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ChatCompletionsServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Chat completions stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/v1");
    }

    /** Port 0 takes a free port. */
    public static HttpServer start(int port, String key) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().endsWith("/chat/completions")) {
                    reply(exchange, 404, error("Not found"));
                } else if (key != null && !("Bearer " + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 401, error("Invalid API key"));
                } else {
                    String answer = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    if (answer == null) {
                        reply(exchange, 400, error("Not a chat completion request"));
                    } else {
                        // The 200 body holds only choices[0].message, while real chat-completions
                        // replies also carry id, object, created, model and usage, and each choice
                        // an index and finish_reason.
                        JsonObject message = new JsonObject();
                        message.addProperty("role", "assistant");
                        message.addProperty("content", answer);
                        JsonObject choice = new JsonObject();
                        choice.add("message", message);
                        JsonArray choices = new JsonArray();
                        choices.add(choice);
                        JsonObject body = new JsonObject();
                        body.add("choices", choices);
                        reply(exchange, 200, body);
                    }
                }
            }
        });
        server.start();
        return server;
    }

    /** The content for a request body, or null when it is not a chat request with a user message. */
    private static String answer(String body) {
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String model = request.get("model").getAsString();
            String lastUserMessage = null;
            // Only model and messages are read, so a request with stream set to true still gets
            // one plain JSON body, not the server-sent events a real provider streams.
            for (JsonElement element : request.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("role").getAsString().equals("user")) {
                    lastUserMessage = message.get("content").getAsString();
                }
            }
            return lastUserMessage == null ? null : model + " heard: " + lastUserMessage;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject error(String message) {
        // Real provider errors also carry type and code fields beside the message.
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
