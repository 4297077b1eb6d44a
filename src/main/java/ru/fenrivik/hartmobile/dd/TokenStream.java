package ru.fenrivik.hartmobile.dd;

import java.util.ArrayDeque;

/**
 * A first-in, first-out queue of String tokens: the tokenizer adds them in source order and the
 * parser takes them from the front.
 */
public final class TokenStream {
    /**
     * ArrayDeque rejects null elements, so add(null) throws NullPointerException; a null from
     * nextOrNull or peekOrNull therefore always means the queue is empty.
     */
    private final ArrayDeque<String> tokens = new ArrayDeque<>();

    /** Appends a token at the end. */
    public void add(String token) {
        tokens.addLast(token);
    }

    /** Takes the first token; throws NoSuchElementException when none is left. */
    public String next() {
        return tokens.removeFirst();
    }

    /** Takes the first token, or returns null when none is left. */
    public String nextOrNull() {
        return tokens.pollFirst();
    }

    /** Returns the first token without taking it; throws NoSuchElementException when none is left. */
    public String peek() {
        return tokens.getFirst();
    }

    /** Returns the first token without taking it, or null when none is left. */
    public String peekOrNull() {
        return tokens.peekFirst();
    }

    /**
     * True once every added token has been taken.
     */
    public boolean isEmpty() {
        return tokens.isEmpty();
    }
}
