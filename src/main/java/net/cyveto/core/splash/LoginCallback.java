package net.cyveto.core.splash;

import net.cyveto.model.ResultResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer of the licence server. A valid licence goes on to routing; a refusal shows the server's
 * message; no readable answer shows the empty message, which the view turns into the
 * could-not-connect text.
 */
public class LoginCallback implements Callback<ResultResponse> {
    private final SplashPresenter presenter;
    private final SplashView view;

    public LoginCallback(SplashPresenter presenter, SplashView view) {
        this.presenter = presenter;
        this.view = view;
    }

    @Override
    public void onResponse(Call<ResultResponse> call, Response<ResultResponse> response) {
        ResultResponse body = response.body();
        if (!response.isSuccessful() || body == null || body.getData() == null) {
            view.showLicenseExpired("");
        } else if (body.getData().isValid()) {
            view.routeFromExtras();
        } else {
            String message = body.getData().getMessage();
            view.showLicenseExpired(message != null ? message : "");
        }
    }

    @Override
    public void onFailure(Call<ResultResponse> call, Throwable t) {
        view.showLicenseExpired("");
    }
}
