// Stand-in for the vendor's activation service (a licence server this project cannot reach; its code
// scheme is not part of this project). Like an unreachable server, it refuses every code.
package activation;

import ru.fenrivik.hartmobile.license.ActivationResult;

public final class ActivationService {
    private ActivationService() {}

    public static ActivationResult check(String activationId, String code) {
        return ActivationResult.INVALID_CODE;
    }
}
