package com.privovio.kotlinbackendlib.Variable

/**
 * One evaluation of a channel. The callers read none of its fields yet.
 */
class EvaluationRecord
