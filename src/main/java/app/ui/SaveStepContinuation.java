package app.ui;

import continuations.ContinuationImpl;
import core.Result;
import intrinsics.CoroutineState;

/**
 * Holds the state of a suspended RequestTracker.save call, so that resuming re-enters save with
 * this continuation.
 */
public final class SaveStepContinuation extends ContinuationImpl {
    
	public final RequestTracker owner;

	public Object result;

    public int label;

    public SaveStepContinuation(RequestTracker requestTracker, ContinuationImpl continuation) {
        super(continuation);
        owner = requestTracker;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        result = value;
        // sign bit marks that the suspended call is being resumed
        label |= Integer.MIN_VALUE;
        Object returned = owner.save(null, null, this);
        // A suspension passes through unwrapped; anything else is boxed in a Result.
        return returned == CoroutineState.COROUTINE_SUSPENDED
			? returned
			: new Result(returned);
    }
}
