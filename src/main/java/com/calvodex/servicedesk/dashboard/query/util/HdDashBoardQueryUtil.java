package com.calvodex.servicedesk.dashboard.query.util;

/**
 * The dashboard queries of the help-desk build (DashBoardQueryUtil.getInstance loads it by name when the
 * build is not the asset-only edition): those of DashBoardQueryUtil.
 */
public class HdDashBoardQueryUtil extends DashBoardQueryUtil
{
}
