/*
 * Joins the DataResult reply with the Alert interface and adds no state or behaviour.
 */
package com.valletro.f.result;

import com.valletro.net.Alert;

final class ResultView extends DataResult implements Alert
{
}
