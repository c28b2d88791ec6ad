/*
 * Stand-in for the outside library org.jalvivik (no registry serves it): the node host's
 * action interface, written from its callers in this project.
 */
package org.jalvivik.node.actions;

/**
 * An action that the node host performs on a query it receives, giving the answer it sends back.
 *
 * @param <Q> the query type
 * @param <R> the answer type
 */
public interface QueryAction<Q, R> {

    R perform(Q query) throws Exception;
}
