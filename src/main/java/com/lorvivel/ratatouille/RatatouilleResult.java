package com.lorvivel.ratatouille;

/**
 * The state the native side reports after a run, as it gave it.
 */
public class RatatouilleResult {
    private String state;

    public RatatouilleResult(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return state;
    }
}
