/*
 * Checks how f.access$1000 picks a request id from a header map. It returns null when no id header
 * is present. X-Request-Id wins over X-Request-ID, which wins over x-request-id, and an empty
 * value is passed over in favour of the next spelling.
 */
package com.sinch.verification.a.d.a;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RequestIdHeaderTest {

    @Test
    public void requestIdIsFoundUnderEachSpellingAndEmptyOnesAreSkipped() {
        Map<String, String> headers = new HashMap<>();
        assertNull(f.access$1000(headers));
        headers.put("x-request-id", "lower");
        assertEquals("lower", f.access$1000(headers));
        headers.put("X-Request-ID", "upper");
        assertEquals("upper", f.access$1000(headers));
        headers.put("X-Request-Id", "");
        assertEquals("upper", f.access$1000(headers));
        headers.put("X-Request-Id", "canonical");
        assertEquals("canonical", f.access$1000(headers));
    }
}
