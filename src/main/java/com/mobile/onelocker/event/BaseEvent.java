/*
 * Root of the event payload types and their factory. A caller picks an EventType and makeEvent
 * returns a fresh instance of the matching subclass. setParameters then fills that subclass's
 * public fields from positional arguments, and isEmpty reports whether the payload is unusable.
 * The base itself carries no data, so it is never empty and ignores any parameters.
 */
package com.mobile.onelocker.event;

public class BaseEvent {
    protected BaseEvent() {
    }

    /**
     * Each call allocates a new object, so nothing is cached or shared. A null type throws
     * NullPointerException at the switch, because switching on an enum dereferences it. The
     * returned event stays unfilled until setParameters or a setter is called.
     */
    public static BaseEvent makeEvent(EventType type) {
        BaseEvent ev = null;
        switch (type) {
            case PressSlidableWithHooks:
                ev = new PressSlidableWithHooksEvent();
                break;
            case PressSlidableWithoutHooks:
                ev = new PressSlidableWithoutHooksEvent();
                break;
            case UpdateSlidePosition:
                ev = new UpdateSlidePositionEvent();
                break;
            case SlideSuccess:
                ev = new SlideSuccessEvent();
                break;
            case SlideFail:
                ev = new SlideFailEvent();
                break;
            case UpdateHookPosition:
                ev = new UpdateHookPositionEvent();
                break;
            case SwitchHookAndSlide:
                ev = new SwitchHookAndSlideEvent();
                break;
            case HookPointHover:
                ev = new HookPointHoverEvent();
                break;
            case HookPointUp:
                ev = new HookPointUpEvent();
                break;
            case UserBehaviorStart:
                ev = new UserBehaviorStartEvent();
                break;
            case UserBehaviorEnd:
                ev = new UserBehaviorEndEvent();
                break;
            case AppLayoutScroll:
                ev = new AppLayoutScrollEvent();
                break;
            case AppLayoutScrollUp:
                ev = new AppLayoutScrollUpEvent();
                break;
            case HookSuccess:
                ev = new HookSuccessEvent();
                break;
            case HookFail:
                ev = new HookFailEvent();
                break;
            case HookMarkLayerDismiss:
                ev = new HookMarkLayerDismissEvent();
                break;

            case BounceAnimateIcon:
                ev = new BounceAnimateIconEvent();
                break;
            case ScheduleVibrate:
                ev = new ScheduleVibrateEvent();
                break;
            case CancelVibrate:
                ev = new CancelVibrateEvent();
                break;
            case AppLayoutPageReset:
                ev = new AppLayoutPageResetEvent();
                break;
            case StartSwipeGuide:
                ev = new StartSwipeGuideEvent();
                break;
            case CancelSwipeGuide:
                ev = new CancelSwipeGuideEvent();
                break;
            case SwipeSuccess:
                ev = new SwipeSuccessEvent();
                break;
            case ShowSlideGuide:
                ev = new ShowSlideGuideEvent();
                break;
            // Every current EventType has its own case, so this fallback only applies to a
            // constant added to the enum without a case here; such an event gets a payload-free
            // BaseEvent.
            default:
                ev = new BaseEvent();
                break;
        }
        return ev;
    }

    /**
     * Subclasses override this to return true when a required field is missing or out of range;
     * the base has nothing to check.
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * Arguments are positional; subclasses that override this define the count and order they
     * accept, and they ignore calls with any other count.
     */
    public void setParameters(Object... params) {
    }

    public enum EventType {
        PressSlidableWithHooks, PressSlidableWithoutHooks, UpdateSlidePosition, SlideSuccess, SlideFail, UpdateHookPosition,
        SwitchHookAndSlide, HookPointHover, HookPointUp, UserBehaviorStart, UserBehaviorEnd, AppLayoutScroll, AppLayoutScrollUp, HookSuccess,
        HookFail, HookMarkLayerDismiss, BounceAnimateIcon, ScheduleVibrate, CancelVibrate, AppLayoutPageReset,
        StartSwipeGuide, CancelSwipeGuide, SwipeSuccess, ShowSlideGuide
    }
}
