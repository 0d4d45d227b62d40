package app.ui;

import com.quamero.app.MainActivity;

import async.CoroutineScope;
import continuations.SuspendLambda;
import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import intrinsics.CoroutineState;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Does the same as ResolveRedirectCoroutine: it returns the URL left after redirects for the given
 * address.
 */
public final class ResolveRedirectTaskCoroutine extends SuspendLambda
        implements Function2 {

    public final MainActivity activity;

    public final String url;

    public ResolveRedirectTaskCoroutine(Continuation continuation, MainActivity mainActivity, String url) {
        super(2, continuation);

		this.url = url;
        activity = mainActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ResolveRedirectTaskCoroutine(continuation, activity, url);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ResolveRedirectTaskCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineState coroutineSingletons = CoroutineState.COROUTINE_SUSPENDED;
        // Checks the incoming result before the request; the body never suspends.
        com.bumptech.glide.d_2.C(result);

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build();

        // A blocking network call; it must not run on the main thread.
        Response response = activity.httpClient.newCall(request).execute();
        String finalUrl = response.request().url().toString();
        // Frees the connection once the final URL string has been copied out.
        response.close();
        return finalUrl;
    }
}
