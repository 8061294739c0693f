/*
 * Holds the body of a chat completion request: a model name and an ordered list of role and
 * content messages, in public fields that Gson writes out as they are.
 */
package com.dalrozo.aidbwapi_core.ai.network;

import java.util.List;

/**
 * Body of an OpenAI-style chat completion; Gson writes it as {"model":..,"messages":[..]}.
 */
public class ChatCompletionRequest {
    public String model;
    public List<Message> messages;

    public ChatCompletionRequest(String model, List<Message> messages) {
        this.model = model;
        this.messages = messages;
    }

    /**
     * One chat message; the response type reuses it for each choice's reply.
     */
    public static class Message {
        public String role;
        public String content;

        public Message(String role, String content) {
            this.role = role;
            this.content = content;
        }
    }
}
