package com.elrorio.inet.http;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HttpFormRequestTest {

    @Test
    void requestIsRefusedByTheLicenceCheck() {
        assertThrows(RuntimeException.class, () -> new HttpFormRequest("http://localhost/"));
    }
}
