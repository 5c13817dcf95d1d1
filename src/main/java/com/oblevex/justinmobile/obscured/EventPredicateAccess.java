/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.oblevex.justinmobile.obscured;

abstract class EventPredicateAccess
{
}
