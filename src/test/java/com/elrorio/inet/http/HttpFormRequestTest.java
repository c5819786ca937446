package com.elrorio.inet.http;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.secure.SecureTransferClient;
import org.junit.jupiter.api.Test;

class HttpFormRequestTest {

    @Test
    void requestAndClientsAreRefusedByTheLicenceCheck() {
        assertThrows(RuntimeException.class, () -> new HttpFormRequest("http://localhost/"));
        assertThrows(RuntimeException.class, TransferClient::new);
        assertThrows(RuntimeException.class, SecureTransferClient::new);
    }
}
