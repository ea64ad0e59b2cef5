// Stand-in for GeckoLib 4's AnimationController: each frame it calls its handler, which picks the animation to play.
package software.bernie.geckolib.animation;

import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationProcessor.QueuedAnimation;

public class AnimationController<T extends GeoAnimatable> {
    public enum State { RUNNING, TRANSITIONING, PAUSED, STOPPED }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected int transitionLength;
    protected double animationSpeed = 1;
    protected RawAnimation currentRawAnimation;
    protected QueuedAnimation currentAnimation;
    protected State animationState = State.STOPPED;
    protected boolean needsReset;
    protected int stage;
    protected double animTime, lastTick = Double.NaN;
    protected Map<String, QueuedAnimation> animations = Map.of();

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() { return name; }
    public State getAnimationState() { return animationState; }
    /** The playing animation (name, length in ticks), or null when none plays. */
    public QueuedAnimation getCurrentAnimation() { return currentAnimation; }
    public double getAnimationSpeed() { return animationSpeed; }

    public AnimationController<T> transitionLength(int ticks) {
        transitionLength = ticks;
        return this;
    }

    public AnimationController<T> setAnimationSpeed(double speed) {
        animationSpeed = speed;
        return this;
    }

    /** The next setAnimation restarts even when asked for the animation already set. */
    public void forceAnimationReset() {
        needsReset = true;
    }

    public void stop() {
        currentRawAnimation = null;
        currentAnimation = null;
        animationState = State.STOPPED;
        animTime = 0;
    }

    /** Starts the animation unless it is the one already set (and no reset was asked); names missing from the file do not play. */
    public void setAnimation(RawAnimation raw) {
        if (raw == null || raw.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (!needsReset && raw.equals(currentRawAnimation)) return;
        needsReset = false;
        currentRawAnimation = raw;
        startStage(0);
    }

    private void startStage(int index) {
        stage = index;
        animTime = 0;
        RawAnimation.Stage s = currentRawAnimation.getAnimationStages().get(index);
        QueuedAnimation a = animations.get(s.animationName());
        if (a != null) a = switch (s.loopType()) {
            case LOOP -> new QueuedAnimation(a.name(), a.length(), true, false);
            case PLAY_ONCE -> new QueuedAnimation(a.name(), a.length(), false, false);
            case HOLD_ON_LAST_FRAME -> new QueuedAnimation(a.name(), a.length(), false, true);
            case DEFAULT -> a;
        };
        currentAnimation = a;
        animationState = a == null ? State.STOPPED : transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
    }

    /** One frame: advances the playing animation to tick (times the speed), then runs the handler; STOP stops it. */
    public void process(double tick, AnimationState<T> state, Map<String, QueuedAnimation> fileAnimations) {
        // Only time and play state advance here; GeckoLib's controller also works out keyframe
        // values for the bones.
        animations = fileAnimations;
        double delta = Double.isNaN(lastTick) ? 0 : Math.max(0, tick - lastTick);
        lastTick = tick;
        if (currentAnimation != null) {
            animTime += delta * animationSpeed;
            if (!currentAnimation.loop() && animTime >= currentAnimation.length()) {
                if (stage + 1 < currentRawAnimation.getAnimationStages().size()) startStage(stage + 1);
                else if (currentAnimation.hold()) animationState = State.PAUSED;
                else {
                    currentAnimation = null;
                    animationState = State.STOPPED;
                }
            } else if (animationState == State.TRANSITIONING && animTime >= transitionLength) {
                animationState = State.RUNNING;
            }
        }
        // Here the handler runs after time has advanced; GeckoLib's controller calls it before
        // advancing.
        state.withController(this);
        if (stateHandler.handle(state) == PlayState.STOP) stop();
    }
}
