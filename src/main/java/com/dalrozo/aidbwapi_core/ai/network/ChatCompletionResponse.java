package com.dalrozo.aidbwapi_core.ai.network;

import java.util.List;

/**
 * The part of an OpenAI-style chat completion reply that is read: choices[].message.content.
 */
public class ChatCompletionResponse {
    public List<Choice> choices;

    public static class Choice {
        public ChatCompletionRequest.Message message;
    }
}
