// Stand-in for the channel SDK (not the real one): the JSON that the page sent with a report or payment.
package platform.sdk.core.api;

import org.json.JSONObject;

public class GameParams {
    public final JSONObject jsonObject;

    public GameParams(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
