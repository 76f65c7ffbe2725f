package com.naver.prismplayer.focus;

import androidx.annotation.Nullable;

import com.naver.prismplayer.disposables.Cancelable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

/**
 * One claim on the player of a focus group at a priority (smaller numbers come first). Only the
 * focus at the head of its group holds the player; observers hear when it is given or taken away.
 */
public interface Focus {

    /**
     * Null when no single observer has been set.
     */
    @Nullable
    FocusObserver getObserver();

    void setObserver(@Nullable FocusObserver observer);

    /**
     * Unless skipLast, the observer at once hears the current state when the group has a player.
     */
    Cancelable addObserver(boolean skipLast, FocusObserver observer);

    /**
     * Takes a Kotlin function; FunctionObserver adapts such a block to FocusObserver.
     */
    Cancelable observeWith(boolean skipLast, Function3<? super Focus, ? super Boolean, ? super Player, Unit> observer);

    Focus getPrimaryFocus();

    /**
     * Runs block with the player when this focus holds one.
     */
    void withPlayer(Function1<? super Player, Unit> block);

    /**
     * Gives up player if this focus holds it; with silence the observers are not told.
     */
    void detachPlayer(Player player, boolean silence);

    /**
     * True while this focus holds the player and every condition added to it is met.
     */
    boolean hasFocus();

    @Nullable
    Player getPlayer();

    /**
     * Smaller values come first in the group.
     */
    int getPriority();

    /**
     * Implementations need only getPriority. FocusGroup.defaultPriority reads through this method.
     */
    default int priority() {
        return getPriority();
    }

    /**
     * Each added condition must hold for hasFocus to be true.
     */
    void addCondition(FocusCondition condition);

    /**
     * Replaces all conditions by the one block builds.
     */
    void setCondition(Function1<? super ConditionBuilder, ? extends FocusCondition> block);

    /**
     * Name of the focus group this focus belongs to, or null when no group takes its priority.
     */
    @Nullable
    String getGroup();

    @Nullable
    String getCreationHint();

    /**
     * Moves this focus to another priority, in its group or in the group of that priority.
     */
    void move(int priority);

    /**
     * Releases this focus durationMs from now.
     */
    Focus withDurationMs(long durationMs);

    /**
     * Leaves the group now and claims the player again afterMs from now.
     */
    Focus runAfter(long afterMs);

    void release();

    interface FocusObserver {
        /**
         * player is not null for either value of hasFocus.
         */
        void onFocusChanged(Focus focus, boolean hasFocus, Player player);
    }

    /**
     * Told by a focus group when a focus joins, leaves, or the head priority changes.
     */
    interface Observer {
        void onAdded(int priority);

        void onRemoved(int priority);

        /**
         * The new priority comes first, then the old one.
         */
        void onChanged(int newPriority, int oldPriority);
    }

    interface FocusCondition {
        /**
         * Gets the focus the condition was added to, so one condition can serve many focuses.
         */
        boolean isSatisfied(Focus focus);
    }

    /**
     * Receiver of setCondition's block.
     */
    final class ConditionBuilder {
    }
}
