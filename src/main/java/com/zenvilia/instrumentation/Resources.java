/*
 * Groups integer resource identifiers into three nested holders of constants that the instrument
 * fragments pass to Android calls. Layout values go to LayoutInflater.inflate to build a
 * fragment's screen. Id values then go to findViewById on that screen to reach one view, such as a
 * needle or a card, which the fragment pivots and rotates. Drawable values name images, and none
 * of RightFuelIndicator, SmallDirectionIndicator or SmallVerticalSpeedIndicator reads them. The
 * class holds no state and has no methods, so no call order matters.
 */
package com.zenvilia.instrumentation;

// resource ids used by the instrument fragments
public final class Resources
{
    /**
     * Identifiers of single views inside inflated layouts. A fragment looks one up with
     * screen.findViewById right after inflating its layout. findViewById returns null when the
     * screen has no view with that id, so an id that does not belong to the inflated layout makes
     * the fragment's next setPivotX call throw a NullPointerException.
     */
    public static final class Id
    {
        /**
         * Every constant in these holders is a public static final int set from a literal, so it
         * is a compile-time constant that the Java compiler copies into each class that reads it.
         * After a value is edited, every class that uses it must be recompiled, or it keeps the
         * old number.
         */
        public static final int imgAsiHand                  = 2131361903;
        public static final int imgAsiBackground            = 2131361900;
        public static final int imgDIRWrap                  = 2131361914;
        public static final int imgCoorWrap                 = 2131361947;
        public static final int imgClock                    = 2131361908;
        public static final int txtTemp                     = 2131361909;
        public static final int imgAltBackground            = 2131361896;
        public static final int imgAltHand1                 = 2131361899;
        public static final int imgBarberHand               = 2131361902;
        public static final int imgCautionStrip             = 2131361901;
        public static final int imgAltHand2                 = 2131361898;
        public static final int imgAltHand3                 = 2131361897;
        /**
         * Read by RightFuelIndicator.onCreateView, which pins this view's pivot and keeps it for
         * setFuelLevel to rotate. The lookup only succeeds if the fragment_fuel layout contains a
         * view with this id.
         */
        public static final int imgFuelNeedle               = 2131361940;
        public static final int imgGpsDirectionCard         = 2131361941;
        public static final int imgGpsDirectionCardDark     = 2131361942;
        public static final int imgFuelBackground           = 2131361939;
        /**
         * Read by SmallDirectionIndicator.onCreateView together with imgDirectionBug. Both must
         * sit in the fragment_direction layout, where they are pinned to one shared pivot and
         * rotated by setHeadingAndBug.
         */
        public static final int imgDirectionCard            = 2131361911;
        /**
         * Rotated by SmallDirectionIndicator to the card's rotation plus the bug angle, so it
         * turns with the card and then by its own offset.
         */
        public static final int imgDirectionBug             = 2131361912;
        public static final int imgDirectionBackground      = 2131361913;
        public static final int imgAdfCompassCard           = 2131361891;
        public static final int imgAdfCardOverlay           = 2131361892;
        public static final int imgAdfNeedle                = 2131361893;
        public static final int imgAdfLargeOverlay          = 2131361895;
        public static final int imgAdfPlane                 = 2131361894;
        public static final int imgVor1CompassCard          = 2131361948;
        public static final int imgVor1CardOverlay          = 2131361949;
        public static final int imgVor1LargeOverlay         = 2131361957;
        public static final int imgVor1NavFrom              = 2131361952;
        public static final int imgVor1NavOff               = 2131361950;
        public static final int imgVor1NavTo                = 2131361951;
        public static final int imgVor1GSOff                = 2131361953;
        public static final int imgVor1GSOn                 = 2131361954;
        public static final int imgVor1Gsi                  = 2131361955;
        public static final int imgVor1Cdi                  = 2131361956;
        public static final int imgVsiBackground            = 2131361958;
        /**
         * Read by SmallVerticalSpeedIndicator.onCreateView from the fragment_vsi layout, which
         * pivots this view and then rotates it by the vertical speed.
         */
        public static final int imgVsiHand                  = 2131361959;
        public static final int imgVSIWrap                  = 2131361960;
        public static final int imgTcCover                  = 2131361946;
        public static final int imgTcPlane                  = 2131361945;
        public static final int imgTcBall                   = 2131361944;
        public static final int imgTcBackground             = 2131361943;
        /**
         * Constants are looked up only by name, so the order they are declared in has no effect;
         * the values here are not sorted, and none may be changed on its own without the resource
         * it names.
         */
        public static final int txtClock                    = 2131361910;
        public static final int imgATTInside                = 2131361905;
        public static final int imgATTOutside               = 2131361906;
        public static final int imgATTCover                 = 2131361907;
        public static final int imgATTBack                  = 2131361904;
        public static final int imgDualFuelBackground       = 2131361915;
        public static final int imgDualFuelNeedleLeft       = 2131361916;
        public static final int imgDualFuelNeedleRight      = 2131361917;
        public static final int imgDualFuelOverlay          = 2131361918;
        public static final int imgDualManFlowBackground    = 2131361919;
        public static final int imgDualManFlow2NeedleLeft   = 2131361920;
        public static final int imgDualManFlow2NeedleRight  = 2131361921;
        public static final int imgDualManFlowNeedleLeft    = 2131361922;
        public static final int imgDualManFlowNeedleRight   = 2131361923;
        public static final int imgDualManFlowlOverlay      = 2131361924;
        public static final int imgDualOilBackground        = 2131361925;
        public static final int imgDualOil2NeedleLeft       = 2131361926;
        public static final int imgDualOil2NeedleRight      = 2131361927;
        public static final int imgDualOilNeedleLeft        = 2131361928;
        public static final int imgDualOilNeedleRight       = 2131361929;
        public static final int imgDualOilOverlay           = 2131361930;
        public static final int imgDualRpmBackground        = 2131361931;
        public static final int imgDualRpm1Needle           = 2131361932;
        public static final int imgDualRpm2Needle           = 2131361933;
        public static final int imgDualRpmNeedle            = 2131361934;
        public static final int imgDualVacAmpBackground     = 2131361935;
        public static final int imgDualVacAmpNeedleLeft     = 2131361936;
        public static final int imgDualVacAmpNeedleRight    = 2131361937;
        public static final int imgDualVacAmpOverlay        = 2131361938;
    }

    /**
     * Identifiers of image resources. The three fragment classes never read these, so editing a
     * value here does not change their behaviour. Any class that does read one gets the value
     * copied in when it is compiled.
     */
    public static final class Drawable
    {
        public static final int gps_compass                 = 2130837623;
        public static final int gps_compass_dark            = 2130837624;
        public static final int alt_background              = 2130837515;
        public static final int alt_background2             = 2130837516;
        public static final int alt_needle_1                = 2130837517;
        public static final int alt_needle_2                = 2130837518;
        public static final int alt_needle_3                = 2130837519;
        public static final int nav_compass_card            = 2130837656;
        public static final int adf_card_overlay            = 2130837506;
        public static final int adf_needle                  = 2130837507;
        public static final int adf_plane                   = 2130837508;
        public static final int large_overlay               = 2130837631;
        public static final int vor1_card_overlay           = 2130837680;
        public static final int vor1_cdi                    = 2130837681;
        public static final int vor1_gsi                    = 2130837682;
        public static final int vor1_overlay_from           = 2130837683;
        public static final int vor1_overlay_gs             = 2130837684;
        public static final int vor1_overlay_off            = 2130837685;
        public static final int vor1_overlay_to             = 2130837686;
        public static final int vs_background               = 2130837688;
        public static final int vs_needle                   = 2130837689;
        public static final int turn_coordinator_cover      = 2130837675;
        public static final int turn_coordinator_background = 2130837673;
        public static final int turn_coordinator_ball       = 2130837674;
        public static final int turn_coordinator_plane      = 2130837676;
        public static final int clock                       = 2130837558;
        public static final int clock2                      = 2130837559;
        public static final int attitude_card_background    = 2130837531;
        public static final int attitude_card_inside        = 2130837532;
        public static final int attitude_card_outside       = 2130837533;
        public static final int attitude_overlay            = 2130837534;
        public static final int dual_fuel_background        = 2130837586;
        public static final int dual_needle_left            = 2130837592;
        public static final int dual_needle_right           = 2130837593;
        public static final int dual_fuel_overlay           = 2130837587;
        public static final int dual_man_flow_background    = 2130837588;
        public static final int dual_needle_2_left          = 2130837590;
        public static final int dual_needle_2_right         = 2130837591;
        public static final int dual_man_flow_overlay       = 2130837589;
        public static final int dual_oil_background         = 2130837594;
        public static final int dual_oil_overlay            = 2130837595;
        public static final int dual_rpm_1_needle           = 2130837596;
        public static final int dual_rpm_2_needle           = 2130837597;
        public static final int dual_rpm_background         = 2130837598;
        public static final int dual_rpm_needle             = 2130837599;
        public static final int dual_vac_amp_background     = 2130837600;
        public static final int dual_vac_amp_overlay        = 2130837601;
        public static final int fuel_background             = 2130837605;
        public static final int fuel_needle                 = 2130837606;
        /**
         * These backgrounds share one prefix and differ only in the number in their names; nothing
         * in this class chooses between them, so that choice is made wherever one of them is read.
         */
        public static final int asi_100_background          = 2130837520;
        public static final int asi_200_background          = 2130837521;
        public static final int asi_240_background          = 2130837522;
        public static final int asi_280_background          = 2130837523;
        public static final int asi_360_background          = 2130837524;
        public static final int asi_450_background          = 2130837525;
        public static final int asi_540_background          = 2130837526;
        public static final int asi_900_background          = 2130837527;
        public static final int asi_caution                 = 2130837528;
        public static final int asi_max_needle              = 2130837529;
        public static final int asi_needle                  = 2130837530;
        public static final int compass_background          = 2130837579;
        public static final int compass_bug                 = 2130837580;
        public static final int compass_card                = 2130837581;
        public static final int gauge_cover_large           = 2130837613;
        public static final int gauge_cover_small           = 2130837614;
    }

    /**
     * Identifiers of whole fragment screens. Each fragment passes one to inflate with attachToRoot
     * set to false, so the returned view is not yet attached to the container; the fragment
     * returns it from onCreateView for the system to attach.
     */
    public static final class Layout
    {
        public static final int fragment_alt            = 2130903044;
        public static final int fragment_asi            = 2130903045;
        public static final int fragment_dual_fuel      = 2130903049;
        public static final int fragment_dual_man_flow  = 2130903050;
        public static final int fragment_dual_oil       = 2130903051;
        public static final int fragment_dual_rpm       = 2130903052;
        public static final int fragment_dual_vac_amp   = 2130903053;
        public static final int fragment_tc             = 2130903056;
        public static final int fragment_vor1           = 2130903057;
        /**
         * Inflated by RightFuelIndicator.onCreateView. Its view tree must hold imgFuelNeedle,
         * because the fragment looks that id up straight after inflating this layout.
         */
        public static final int fragment_fuel           = 2130903054;
        public static final int fragment_gps_direction  = 2130903055;
        public static final int fragment_adf            = 2130903043;
        /**
         * Inflated by SmallDirectionIndicator.onCreateView, which then looks up imgDirectionCard
         * and imgDirectionBug in it.
         */
        public static final int fragment_direction      = 2130903048;
        public static final int fragment_att            = 2130903046;
        public static final int fragment_clock          = 2130903047;
        /**
         * Inflated by SmallVerticalSpeedIndicator.onCreateView, which then looks up imgVsiHand in
         * it.
         */
        public static final int fragment_vsi            = 2130903058;
    }
}
