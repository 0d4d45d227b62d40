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
 * Fetches the URL and returns the address of the last request made, which is the final URL after
 * any redirects.
 */
public final class ResolveRedirectCoroutine extends SuspendLambda
        implements Function2 {

    public final MainActivity activity;

    public final String url;

    public ResolveRedirectCoroutine(Continuation continuation, MainActivity mainActivity, String url) {
        super(2, continuation);
        this.url = url;
        activity = mainActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ResolveRedirectCoroutine(continuation, activity, url);
    }
    
	@Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ResolveRedirectCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineState coroutineSingletons = CoroutineState.COROUTINE_SUSPENDED;
        // Checks the incoming result before the request is made; this lambda never suspends.
        com.bumptech.glide.d_2.C(result);

        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build();

        // A blocking call, so it must run off the main thread. The body is discarded and only the
        // final request URL is kept.
        Response response = activity.httpClient.newCall(request).execute();
        String finalUrl = response.request().url().toString();
        // Closing the response frees the connection. The final URL is read before closing.
        response.close();
        return finalUrl;
    }
}
