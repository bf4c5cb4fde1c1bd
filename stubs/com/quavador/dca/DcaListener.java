// Stand-in for the speech platform SDK's DcaListener: the HTTP answer (code and body) of a
// smart-home request, or the transport failure.
package com.quavador.dca;

import java.io.IOException;

public interface DcaListener {
    void onResult(int httpResponseCode, String httpResponseBody);

    void onFailure(IOException e);
}
