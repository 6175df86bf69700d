-- Sample conference data (English). The ids are the same in data_ja.sql and data_en.sql;
-- only the texts differ. build-resources.sh loads it after schema.sql.
BEGIN;

-- days: 1..3 consecutive, 99 = e-poster pseudo-day
INSERT INTO mst_nittei VALUES (1, 'Mar. 25 (Thu)', '2027/3/25', '20270325');
INSERT INTO mst_nittei VALUES (2, 'Mar. 26 (Fri)', '2027/3/26', '20270326');
INSERT INTO mst_nittei VALUES (3, 'Mar. 27 (Sat)', '2027/3/27', '20270327');
INSERT INTO mst_nittei VALUES (99, 'E-Poster (on demand)', '2027/3/25', '99999999');

-- rooms (room 5 holds only day-99 sessions, so the timetable hides it)
INSERT INTO mst_kaijo VALUES (1, 'Room 1 (Main Hall)', 'Room 1', 'place_1_en.png');
INSERT INTO mst_kaijo VALUES (2, 'Room 2 (Middle Hall)', 'Room 2', 'place_2_en.png');
INSERT INTO mst_kaijo VALUES (3, 'Room 3 (Conference Room 301)', 'Room 3', 'place_3_en.png');
INSERT INTO mst_kaijo VALUES (4, 'Poster Hall (Exhibition Hall A)', 'Poster', 'place_4_en.png');
INSERT INTO mst_kaijo VALUES (5, 'E-Poster Corner', 'E-Poster', 'place_99_en.png');

-- session types (9 = poster)
INSERT INTO mst_keisiki VALUES (1, 'Special Lecture', 'C0392B');
INSERT INTO mst_keisiki VALUES (2, 'Symposium', '2E86C1');
INSERT INTO mst_keisiki VALUES (3, 'Oral Presentation', '28B463');
INSERT INTO mst_keisiki VALUES (4, 'Luncheon Seminar', 'D68910');
INSERT INTO mst_keisiki VALUES (5, 'Workshop', '8E44AD');
INSERT INTO mst_keisiki VALUES (9, 'Poster', '17A589');

-- fields (6 = none)
INSERT INTO mst_bunya VALUES (1, 'Maternal and Child Health');
INSERT INTO mst_bunya VALUES (2, 'Adult and Elderly Health');
INSERT INTO mst_bunya VALUES (3, 'Mental Health');
INSERT INTO mst_bunya VALUES (4, 'Infectious Disease Control');
INSERT INTO mst_bunya VALUES (5, 'Health Crisis Management');
INSERT INTO mst_bunya VALUES (6, '-');

-- societies: 1 lists 2 as member society; both passwords are in force (sys_settei.app_lock = 1)
INSERT INTO mst_gakkai VALUES (1, 'Japan Society of Community Public Health Care', 'jsphcs2027', '2', 0);
INSERT INTO mst_gakkai VALUES (2, 'Community Nursing Research Group', 'cnrg2027', '', 0);

-- session attributes
INSERT INTO mst_session_attribute_name VALUES (1, 'CPD credits', 1);
INSERT INTO mst_session_attribute_name VALUES (2, 'Simultaneous interpretation', 2);
INSERT INTO mst_session_attribute_name VALUES (3, 'Early-career programme', 3);

-- sessions: 203 and 204 share one slot (day 2, room 2, 10:00-11:30), 106 and 107 (societies 1 and 2) another (day 1, room 3, 09:00-09:50); 102/301 Q&A, 201 tweet
INSERT INTO trn_session VALUES (101, 'SL1', 'Special Lecture 1: The Future of Community Health', 1, 1, 1, 1, '10:00', '11:00', '', '<p>The role of community health in a shrinking society and the outlook for public health nursing.</p>', '', 1, 0, 1, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (102, 'S1', 'Symposium 1: Public Health Activities in Disasters', 2, 1, 1, 1, '13:00', '15:00', '', '<p>First response of public health nurses in disasters and preparedness in normal times.</p>', '', 1, 0, 0, 0, 0, 1, '', '');
INSERT INTO trn_session VALUES (103, 'O1', 'Oral Session 1: Maternal and Child Health', 3, 1, 2, 1, '10:00', '11:30', '', '<p>Oral presentations on maternal and child health.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (104, 'O2', 'Oral Session 2: Adult and Elderly Health', 3, 1, 2, 2, '13:00', '14:30', '', '<p>Oral presentations on adult and elderly health.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (105, 'LS1', 'Luncheon Seminar 1: Digital Health in the Community', 4, 1, 3, 1, '12:00', '12:50', 'Sample Pharma Co., Ltd.', '<p>Lunch boxes are provided. Tickets are handed out at the room entrance.</p>', 'leaflet_105.png', 1, 0, 0, 0, 0, NULL, '', 'text_105.pdf');
INSERT INTO trn_session VALUES (106, 'O7', 'Oral Session 7: Community Nursing Education', 3, 1, 3, 1, '09:00', '09:50', '', '<p>Oral presentations on community nursing education.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (107, 'O8', 'Oral Session 8: Home Care Support', 3, 1, 3, 2, '09:00', '09:50', '', '<p>Oral presentations on home care support (same slot as Oral Session 7).</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (201, 'SL2', 'Special Lecture 2: Research and Practice in Community Nursing', 1, 2, 1, 2, '10:00', '11:00', '', '<p>How to bring research results in community nursing into practice.</p>', '', 1, 1, 1, 0, 0, 2, 'http://127.0.0.1:18080/smart_gakkai/tweet/201', '');
INSERT INTO trn_session VALUES (202, 'WS1', 'Workshop 1: How to Conduct a Community Diagnosis', 5, 2, 1, 1, '13:00', '15:00', '', '<p>Learn community diagnosis methods in group work.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (203, 'O3', 'Oral Session 3: Mental Health', 3, 2, 2, 1, '10:00', '11:30', '', '<p>Oral presentations on mental health.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (204, 'O4', 'Oral Session 4: Infectious Disease Control', 3, 2, 2, 1, '10:00', '11:30', '', '<p>Oral presentations on infectious disease control (same slot as Oral Session 3).</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (205, 'P1', 'Poster Session 1', 9, 2, 4, 1, '14:00', '15:00', '', '<p>Discussion time at the posters.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (301, 'S2', 'Symposium 2: Integrated Community Care and Nursing', 2, 3, 1, 2, '10:00', '12:00', '', '<p>The role of nurses in integrated community care.</p>', '', 1, 0, 0, 0, 0, 1, '', '');
INSERT INTO trn_session VALUES (302, 'O5', 'Oral Session 5: Health Crisis Management', 3, 3, 2, 1, '13:00', '14:00', '', '<p>Oral presentations on health crisis management.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (303, 'O6', 'Oral Session 6: Maternal and Mental Health', 3, 3, 3, 2, '10:30', '11:30', '', '<p>Oral presentations on maternal and mental health.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (901, 'EP1', 'E-Poster Session 1: Maternal and Adult Health', 9, 99, 5, 1, '10:00', '17:00', '', '<p>E-posters available throughout the meeting.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');
INSERT INTO trn_session VALUES (902, 'EP2', 'E-Poster Session 2: Infection and Health Crisis', 9, 99, 5, 1, '10:00', '17:00', '', '<p>E-posters available throughout the meeting.</p>', '', 1, 0, 0, 0, 0, NULL, '', '');

INSERT INTO trn_nitteihyo_session_name VALUES (203, 'Oral Sessions 3 and 4 (parallel)');
INSERT INTO trn_nitteihyo_session_name VALUES (106, 'Oral Sessions 7 and 8 (parallel)');

INSERT INTO trn_session_attribute VALUES (101, 1);
INSERT INTO trn_session_attribute VALUES (101, 2);
INSERT INTO trn_session_attribute VALUES (102, 1);
INSERT INTO trn_session_attribute VALUES (102, 3);
INSERT INTO trn_session_attribute VALUES (103, 1);
INSERT INTO trn_session_attribute VALUES (105, 1);
INSERT INTO trn_session_attribute VALUES (201, 1);
INSERT INTO trn_session_attribute VALUES (201, 2);
INSERT INTO trn_session_attribute VALUES (202, 1);
INSERT INTO trn_session_attribute VALUES (202, 3);
INSERT INTO trn_session_attribute VALUES (203, 1);
INSERT INTO trn_session_attribute VALUES (205, 3);
INSERT INTO trn_session_attribute VALUES (301, 1);
INSERT INTO trn_session_attribute VALUES (303, 3);
INSERT INTO trn_session_attribute VALUES (901, 3);

-- chairs
INSERT INTO trn_sikai VALUES (101, 1, 'Ichiro Suzuki', 'SUZUKI ICHIRO', 'S', '', '1');
INSERT INTO trn_sikai VALUES (102, 1, 'Makoto Kato', 'KATO MAKOTO', 'K', 'Chair', '1');
INSERT INTO trn_sikai VALUES (102, 2, 'Sayaka Kimura', 'KIMURA SAYAKA', 'K', 'Chair', '2');
INSERT INTO trn_sikai VALUES (103, 1, 'Megumi Matsumoto', 'MATSUMOTO MEGUMI', 'M', 'Chair', '1');
INSERT INTO trn_sikai VALUES (104, 1, 'Koji Hayashi', 'HAYASHI KOJI', 'H', 'Chair', '1');
INSERT INTO trn_sikai VALUES (105, 1, 'Makoto Kato', 'KATO MAKOTO', 'K', 'Chair', '1');
INSERT INTO trn_sikai VALUES (106, 1, 'Takuya Inoue', 'INOUE TAKUYA', 'I', 'Chair', '1');
INSERT INTO trn_sikai VALUES (107, 1, 'Rie Okada', 'OKADA RIE', 'O', 'Chair', '1');
INSERT INTO trn_sikai VALUES (201, 1, 'Aki Yoshida', 'YOSHIDA AKI', 'Y', 'Chair', '1');
INSERT INTO trn_sikai VALUES (202, 1, 'Yumi Ito', 'ITO YUMI', 'I', 'Facilitator', '1');
INSERT INTO trn_sikai VALUES (202, 2, 'Daisuke Nakamura', 'NAKAMURA DAISUKE', 'N', 'Facilitator', '2');
INSERT INTO trn_sikai VALUES (203, 1, 'Asuka Shimizu', 'SHIMIZU ASUKA', 'S', 'Chair', '1');
INSERT INTO trn_sikai VALUES (204, 1, 'Takayuki Mori', 'MORI TAKAYUKI', 'M', 'Chair', '1');
INSERT INTO trn_sikai VALUES (205, 1, 'Naoko Kobayashi', 'KOBAYASHI NAOKO', 'K', 'Chair', '1');
INSERT INTO trn_sikai VALUES (301, 1, 'Hanako Yamada', 'YAMADA HANAKO', 'Y', 'Chair', '1');
INSERT INTO trn_sikai VALUES (302, 1, 'Makoto Kato', 'KATO MAKOTO', 'K', 'Chair', '1');
INSERT INTO trn_sikai VALUES (303, 1, 'Koji Hayashi', 'HAYASHI KOJI', 'H', 'Chair', '1');
INSERT INTO trn_sikai VALUES (901, 1, 'Megumi Matsumoto', 'MATSUMOTO MEGUMI', 'M', 'Chair', '1');
INSERT INTO trn_sikai VALUES (902, 1, 'Naoko Kobayashi', 'KOBAYASHI NAOKO', 'K', 'Chair', '1');
INSERT INTO trn_sikai_shozoku VALUES (101, 1, 'National Institute of Community Health');
INSERT INTO trn_sikai_shozoku VALUES (102, 1, 'Minato City Public Health Center');
INSERT INTO trn_sikai_shozoku VALUES (102, 2, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_sikai_shozoku VALUES (103, 1, 'Faculty of Nursing, Sample University');
INSERT INTO trn_sikai_shozoku VALUES (104, 1, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_sikai_shozoku VALUES (105, 1, 'Minato City Public Health Center');
INSERT INTO trn_sikai_shozoku VALUES (106, 1, 'Faculty of Nursing, Sample University');
INSERT INTO trn_sikai_shozoku VALUES (107, 1, 'Sakura Visiting Nurse Station');
INSERT INTO trn_sikai_shozoku VALUES (201, 1, 'Sakura Visiting Nurse Station');
INSERT INTO trn_sikai_shozoku VALUES (202, 1, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_sikai_shozoku VALUES (202, 2, 'East-West Medical Center');
INSERT INTO trn_sikai_shozoku VALUES (203, 1, 'Minato City Public Health Center');
INSERT INTO trn_sikai_shozoku VALUES (204, 1, 'National Institute of Community Health');
INSERT INTO trn_sikai_shozoku VALUES (205, 1, 'Minato City Public Health Center');
INSERT INTO trn_sikai_shozoku VALUES (301, 1, 'Faculty of Nursing, Sample University');
INSERT INTO trn_sikai_shozoku VALUES (302, 1, 'Minato City Public Health Center');
INSERT INTO trn_sikai_shozoku VALUES (303, 1, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_sikai_shozoku VALUES (901, 1, 'Faculty of Nursing, Sample University');
INSERT INTO trn_sikai_shozoku VALUES (902, 1, 'Minato City Public Health Center');

-- presentations, authors, affiliations
INSERT INTO trn_endai VALUES (1011, 101, 6, 'SL1', 'Community health in a shrinking society', '<b>Objective:</b> To review the issues of community health under population decline.<br><b>Methods:</b> Activity reports of public health centers were analysed.<br><b>Results:</b> Staffing and cooperation were the main issues.<br><b>Conclusion:</b> Regional cooperation needs to be redesigned.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1021, 102, 5, 'S1-1', 'Infection control in evacuation shelters', '<b>Objective:</b> To describe infection control in shelters.<br><b>Methods:</b> Activity records of five years were reviewed.<br><b>Results:</b> Hand hygiene was effective.<br><b>Conclusion:</b> Training in normal times is important.', 1, 'fig_1021.png', 'chart_1021.png', 0, '', '', '');
INSERT INTO trn_endai VALUES (1022, 102, 5, 'S1-2', 'Identifying and supporting vulnerable people in disasters', '<b>Objective:</b> To examine the use of lists of vulnerable people.<br><b>Methods:</b> A questionnaire was sent to municipalities.<br><b>Results:</b> Keeping the lists current was an issue.<br><b>Conclusion:</b> Regular updates are needed.', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1023, 102, 5, 'S1-3', 'Joint drills of health centers and hospitals', '<b>Objective:</b> To evaluate joint drills.<br><b>Methods:</b> Participants were surveyed before and after the drill.<br><b>Results:</b> Understanding of roles improved.<br><b>Conclusion:</b> Continued drills are effective.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1031, 103, 1, 'O1-1', 'Home visits for children who missed health check-ups', '<b>Objective:</b> To verify the effect of home visits.<br><b>Methods:</b> Visited and non-visited groups were compared.<br><b>Results:</b> Attendance rose in the visited group.<br><b>Conclusion:</b> Home visits are effective.', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1032, 103, 1, 'O1-2', 'Building a screening system for postpartum depression', '<b>Objective:</b> To build a screening system.<br><b>Methods:</b> All mothers were screened with the EPDS.<br><b>Results:</b> High scorers received early support.<br><b>Conclusion:</b> Sustaining the system is the next issue.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1041, 104, 2, 'O2-1', 'Factors in continuing specific health guidance', '<b>Objective:</b> To identify factors for continuation.<br><b>Methods:</b> Participants were interviewed.<br><b>Results:</b> Shared goal setting was a key factor.<br><b>Conclusion:</b> Shared goals should be emphasised.', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1042, 104, 2, 'O2-2', 'Community salon participation and frailty prevention', '<b>Objective:</b> To examine salon participation and frailty.<br><b>Methods:</b> 2,000 older adults were followed.<br><b>Results:</b> Participants developed frailty less often.<br><b>Conclusion:</b> More community venues are desirable.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1051, 105, 6, 'LS1', 'Basics of digital health for community health', '<b>Objective:</b> To introduce uses of digital health.<br><b>Methods:</b> Cases from municipalities were collected.<br><b>Results:</b> Record keeping became more efficient.<br><b>Conclusion:</b> Training is the key.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1061, 106, 2, 'O7-1', 'Evaluation of community practicum for nursing students', '<b>Objective:</b> To evaluate the learning in community practicum.<br><b>Methods:</b> Self-ratings before and after were compared.<br><b>Results:</b> Community assessment skills improved.<br><b>Conclusion:</b> The practicum should continue.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1071, 107, 2, 'O8-1', 'Burden on family caregivers of home care patients', '<b>Objective:</b> To describe the burden on family caregivers.<br><b>Methods:</b> 100 caregivers were surveyed.<br><b>Results:</b> Night-time care was linked to burden.<br><b>Conclusion:</b> Night-time support is needed.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1211, 201, 6, 'SL2', 'From research to practice in community nursing', '<b>Objective:</b> To review barriers to implementation.<br><b>Methods:</b> A literature review was carried out.<br><b>Results:</b> Collaboration with practice was key.<br><b>Conclusion:</b> Structures for collaboration are needed.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1221, 202, 2, 'WS1-1', 'Community diagnosis with existing statistics', '<b>Objective:</b> To show how to use existing statistics.<br><b>Methods:</b> Public statistics were combined.<br><b>Results:</b> Local health issues became visible.<br><b>Conclusion:</b> Existing statistics are useful.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1222, 202, 3, 'WS1-2', 'Community diagnosis by interviewing residents', '<b>Objective:</b> To use residents'' voices in diagnosis.<br><b>Methods:</b> Twenty residents were interviewed.<br><b>Results:</b> Issues not seen in statistics emerged.<br><b>Conclusion:</b> Qualitative data should be combined.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1231, 203, 3, 'O3-1', 'Interprofessional work in support for social withdrawal', '<b>Objective:</b> To describe interprofessional work.<br><b>Methods:</b> Case conference records were analysed.<br><b>Results:</b> Regular meetings promoted cooperation.<br><b>Conclusion:</b> Meeting structures are effective.', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1241, 204, 4, 'O4-1', 'Evaluation of medication support for tuberculosis patients', '<b>Objective:</b> To evaluate medication support.<br><b>Methods:</b> Treatment success rates were compared.<br><b>Results:</b> Success was higher with support.<br><b>Conclusion:</b> Medication support is effective.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1251, 205, 1, 'P-01', 'Diet and weight gain in pregnant women', '<b>Objective:</b> To examine the diet of pregnant women.<br><b>Methods:</b> 100 pregnant women were surveyed.<br><b>Results:</b> Skipping breakfast was associated with weight gain.<br><b>Conclusion:</b> Dietary support is needed.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1252, 205, 2, 'P-02', 'Exercise habits and falls in older adults', '<b>Objective:</b> To examine exercise and falls.<br><b>Methods:</b> 500 older adults were surveyed.<br><b>Results:</b> Falls were fewer among those who exercised.<br><b>Conclusion:</b> Exercise should be encouraged.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1253, 205, 4, 'P-03', 'Hand-washing education at schools', '<b>Objective:</b> To examine hand-washing education.<br><b>Methods:</b> Three primary schools took part.<br><b>Results:</b> Absence rates fell.<br><b>Conclusion:</b> Hand-washing education is effective.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1311, 301, 2, 'S2-1', 'Visiting nursing and community support centers', '<b>Objective:</b> To examine cooperation.<br><b>Methods:</b> Visiting nurse stations were surveyed.<br><b>Results:</b> Information sharing worked well.<br><b>Conclusion:</b> A common form is desirable.', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1312, 301, 3, 'S2-2', 'Building communities that support people with dementia', '<b>Objective:</b> To report community building.<br><b>Methods:</b> Activities in three districts were compared.<br><b>Results:</b> Resident-led activities spread.<br><b>Conclusion:</b> Working with residents is key.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1321, 302, 5, 'O5-1', 'Public information on heatstroke prevention', '<b>Objective:</b> To examine the effect of public information.<br><b>Methods:</b> Social media posts and ambulance calls were compared.<br><b>Results:</b> Calls decreased after posting.<br><b>Conclusion:</b> Early information is important.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1322, 302, 4, 'O5-2', 'First response to a food poisoning outbreak', '<b>Objective:</b> To review the first response.<br><b>Methods:</b> Records were analysed in time order.<br><b>Results:</b> Delays in communication were found.<br><b>Conclusion:</b> The contact network needs review.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1331, 303, 1, 'O6-1', 'Fathers'' involvement and mothers'' parenting anxiety', '<b>Objective:</b> To examine fathers'' involvement.<br><b>Methods:</b> 300 couples were surveyed.<br><b>Results:</b> More involvement went with less anxiety.<br><b>Conclusion:</b> Support for fathers is important.', 0, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1332, 303, 3, 'O6-2', 'Gatekeeper training for youth suicide prevention', '<b>Objective:</b> To evaluate gatekeeper training.<br><b>Methods:</b> Knowledge was compared before and after.<br><b>Results:</b> Knowledge and confidence improved.<br><b>Conclusion:</b> Wider training is desirable.', 1, '', '', 0, '', '', '');
INSERT INTO trn_endai VALUES (1911, 901, 1, 'EP-01', 'Parenting consultation through social media', '<b>Objective:</b> To examine use of social-media consultation.<br><b>Methods:</b> Consultation records were analysed.<br><b>Results:</b> Many consultations came at night.<br><b>Conclusion:</b> A night-time service is needed.', 1, '', '', 1, 'http://127.0.0.1:18080/eposter/EP-01.html?no=EP-01', 'http://127.0.0.1:18080/eposter/EP-01_thumb.png?no=EP-01', '');
INSERT INTO trn_endai VALUES (1912, 901, 2, 'EP-02', 'Salt reduction at workplaces', '<b>Objective:</b> To evaluate salt reduction at work.<br><b>Methods:</b> Canteen menus were changed.<br><b>Results:</b> Urinary salt decreased.<br><b>Conclusion:</b> Workplace interventions are effective.', 0, '', '', 1, 'http://127.0.0.1:18080/eposter/EP-02.html?no=EP-02', 'http://127.0.0.1:18080/eposter/EP-02_thumb.png?no=EP-02', '');
INSERT INTO trn_endai VALUES (1921, 902, 4, 'EP-03', 'Influenza control in care homes', '<b>Objective:</b> To examine measures in care homes.<br><b>Methods:</b> 20 care homes were surveyed.<br><b>Results:</b> Homes with high vaccination had fewer outbreaks.<br><b>Conclusion:</b> Vaccination should be promoted.', 0, '', '', 1, 'http://127.0.0.1:18080/eposter/EP-03.html?no=EP-03', 'http://127.0.0.1:18080/eposter/EP-03_thumb.png?no=EP-03', '');
INSERT INTO trn_endai VALUES (1922, 902, 5, 'EP-04', 'Health survey after a heavy-rain disaster', '<b>Objective:</b> To examine health after the disaster.<br><b>Methods:</b> Affected residents answered a questionnaire.<br><b>Results:</b> Sleep problems were common.<br><b>Conclusion:</b> Long-term support is needed.', 0, '', '', 1, 'http://127.0.0.1:18080/eposter/EP-04.html?no=EP-04', 'http://127.0.0.1:18080/eposter/EP-04_thumb.png?no=EP-04', '');
INSERT INTO trn_chosha VALUES (1011, 1, 'Hanako Yamada', 'YAMADA HANAKO', 'Y', 'Speaker', '1');
INSERT INTO trn_chosha VALUES (1021, 1, 'Misaki Tanaka', 'TANAKA MISAKI', 'T', '', '1');
INSERT INTO trn_chosha VALUES (1021, 2, 'Ken Sato', 'SATO KEN', 'S', '', '1,2');
INSERT INTO trn_chosha VALUES (1022, 1, 'Yumi Ito', 'ITO YUMI', 'I', '', '1');
INSERT INTO trn_chosha VALUES (1022, 2, 'Shota Watanabe', 'WATANABE SHOTA', 'W', '', '1');
INSERT INTO trn_chosha VALUES (1023, 1, 'Daisuke Nakamura', 'NAKAMURA DAISUKE', 'N', '', '1');
INSERT INTO trn_chosha VALUES (1023, 2, 'Naoko Kobayashi', 'KOBAYASHI NAOKO', 'K', '', '2');
INSERT INTO trn_chosha VALUES (1031, 1, 'Aki Yoshida', 'YOSHIDA AKI', 'Y', '', '1,2');
INSERT INTO trn_chosha VALUES (1031, 2, 'Takuya Inoue', 'INOUE TAKUYA', 'I', '', '2');
INSERT INTO trn_chosha VALUES (1032, 1, 'Asuka Shimizu', 'SHIMIZU ASUKA', 'S', '', '1');
INSERT INTO trn_chosha VALUES (1032, 2, 'Rie Okada', 'OKADA RIE', 'O', '', '1');
INSERT INTO trn_chosha VALUES (1041, 1, 'Takayuki Mori', 'MORI TAKAYUKI', 'M', '', '1');
INSERT INTO trn_chosha VALUES (1041, 2, 'Manabu Ishikawa', 'ISHIKAWA MANABU', 'I', '', '1,2');
INSERT INTO trn_chosha VALUES (1042, 1, 'Rie Okada', 'OKADA RIE', 'O', '', '1');
INSERT INTO trn_chosha VALUES (1051, 1, 'Ken Sato', 'SATO KEN', 'S', 'Speaker', '1');
INSERT INTO trn_chosha VALUES (1061, 1, 'Manabu Ishikawa', 'ISHIKAWA MANABU', 'I', '', '1');
INSERT INTO trn_chosha VALUES (1071, 1, 'Shota Watanabe', 'WATANABE SHOTA', 'W', '', '1');
INSERT INTO trn_chosha VALUES (1211, 1, 'Sayaka Kimura', 'KIMURA SAYAKA', 'K', 'Speaker', '1');
INSERT INTO trn_chosha VALUES (1221, 1, 'Shota Watanabe', 'WATANABE SHOTA', 'W', '', '1');
INSERT INTO trn_chosha VALUES (1222, 1, 'Megumi Matsumoto', 'MATSUMOTO MEGUMI', 'M', '', '1');
INSERT INTO trn_chosha VALUES (1231, 1, 'Koji Hayashi', 'HAYASHI KOJI', 'H', '', '1');
INSERT INTO trn_chosha VALUES (1231, 2, 'Misaki Tanaka', 'TANAKA MISAKI', 'T', '', '2');
INSERT INTO trn_chosha VALUES (1241, 1, 'Takuya Inoue', 'INOUE TAKUYA', 'I', '', '1');
INSERT INTO trn_chosha VALUES (1251, 1, 'Rie Okada', 'OKADA RIE', 'O', '', '1');
INSERT INTO trn_chosha VALUES (1252, 1, 'Manabu Ishikawa', 'ISHIKAWA MANABU', 'I', '', '1');
INSERT INTO trn_chosha VALUES (1253, 1, 'Ken Sato', 'SATO KEN', 'S', '', '1');
INSERT INTO trn_chosha VALUES (1311, 1, 'Aki Yoshida', 'YOSHIDA AKI', 'Y', '', '1');
INSERT INTO trn_chosha VALUES (1311, 2, 'Sayaka Kimura', 'KIMURA SAYAKA', 'K', '', '2');
INSERT INTO trn_chosha VALUES (1312, 1, 'Shota Watanabe', 'WATANABE SHOTA', 'W', '', '1');
INSERT INTO trn_chosha VALUES (1321, 1, 'Daisuke Nakamura', 'NAKAMURA DAISUKE', 'N', '', '1');
INSERT INTO trn_chosha VALUES (1322, 1, 'Misaki Tanaka', 'TANAKA MISAKI', 'T', '', '1');
INSERT INTO trn_chosha VALUES (1331, 1, 'Takuya Inoue', 'INOUE TAKUYA', 'I', '', '1');
INSERT INTO trn_chosha VALUES (1332, 1, 'Asuka Shimizu', 'SHIMIZU ASUKA', 'S', '', '1');
INSERT INTO trn_chosha VALUES (1332, 2, 'Takayuki Mori', 'MORI TAKAYUKI', 'M', '', '2');
INSERT INTO trn_chosha VALUES (1911, 1, 'Aki Yoshida', 'YOSHIDA AKI', 'Y', '', '1');
INSERT INTO trn_chosha VALUES (1911, 2, 'Rie Okada', 'OKADA RIE', 'O', '', '2');
INSERT INTO trn_chosha VALUES (1912, 1, 'Manabu Ishikawa', 'ISHIKAWA MANABU', 'I', '', '1');
INSERT INTO trn_chosha VALUES (1921, 1, 'Ken Sato', 'SATO KEN', 'S', '', '1');
INSERT INTO trn_chosha VALUES (1922, 1, 'Misaki Tanaka', 'TANAKA MISAKI', 'T', '', '1');
INSERT INTO trn_chosha_shozoku VALUES (1011, 1, 'Faculty of Nursing, Sample University');
INSERT INTO trn_chosha_shozoku VALUES (1021, 1, 'Minato City Public Health Center');
INSERT INTO trn_chosha_shozoku VALUES (1021, 2, 'National Institute of Community Health');
INSERT INTO trn_chosha_shozoku VALUES (1022, 1, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_chosha_shozoku VALUES (1023, 1, 'East-West Medical Center');
INSERT INTO trn_chosha_shozoku VALUES (1023, 2, 'Minato City Public Health Center');
INSERT INTO trn_chosha_shozoku VALUES (1031, 1, 'Sakura Visiting Nurse Station');
INSERT INTO trn_chosha_shozoku VALUES (1031, 2, 'Faculty of Nursing, Sample University');
INSERT INTO trn_chosha_shozoku VALUES (1032, 1, 'Minato City Public Health Center');
INSERT INTO trn_chosha_shozoku VALUES (1041, 1, 'National Institute of Community Health');
INSERT INTO trn_chosha_shozoku VALUES (1041, 2, 'East-West Medical Center');
INSERT INTO trn_chosha_shozoku VALUES (1042, 1, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_chosha_shozoku VALUES (1051, 1, 'Sample Pharma Co., Ltd.');
INSERT INTO trn_chosha_shozoku VALUES (1061, 1, 'Faculty of Nursing, Sample University');
INSERT INTO trn_chosha_shozoku VALUES (1071, 1, 'East-West Medical Center');
INSERT INTO trn_chosha_shozoku VALUES (1211, 1, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_chosha_shozoku VALUES (1221, 1, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_chosha_shozoku VALUES (1222, 1, 'Faculty of Nursing, Sample University');
INSERT INTO trn_chosha_shozoku VALUES (1231, 1, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_chosha_shozoku VALUES (1231, 2, 'Minato City Public Health Center');
INSERT INTO trn_chosha_shozoku VALUES (1241, 1, 'National Institute of Community Health');
INSERT INTO trn_chosha_shozoku VALUES (1251, 1, 'Minato City Public Health Center');
INSERT INTO trn_chosha_shozoku VALUES (1252, 1, 'East-West Medical Center');
INSERT INTO trn_chosha_shozoku VALUES (1253, 1, 'Faculty of Nursing, Sample University');
INSERT INTO trn_chosha_shozoku VALUES (1311, 1, 'Sakura Visiting Nurse Station');
INSERT INTO trn_chosha_shozoku VALUES (1311, 2, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_chosha_shozoku VALUES (1312, 1, 'Kitayama Prefectural University of Health and Welfare');
INSERT INTO trn_chosha_shozoku VALUES (1321, 1, 'East-West Medical Center');
INSERT INTO trn_chosha_shozoku VALUES (1322, 1, 'Minato City Public Health Center');
INSERT INTO trn_chosha_shozoku VALUES (1331, 1, 'Faculty of Nursing, Sample University');
INSERT INTO trn_chosha_shozoku VALUES (1332, 1, 'Minato City Public Health Center');
INSERT INTO trn_chosha_shozoku VALUES (1332, 2, 'National Institute of Community Health');
INSERT INTO trn_chosha_shozoku VALUES (1911, 1, 'Sakura Visiting Nurse Station');
INSERT INTO trn_chosha_shozoku VALUES (1911, 2, 'Minato City Public Health Center');
INSERT INTO trn_chosha_shozoku VALUES (1912, 1, 'East-West Medical Center');
INSERT INTO trn_chosha_shozoku VALUES (1921, 1, 'National Institute of Community Health');
INSERT INTO trn_chosha_shozoku VALUES (1922, 1, 'Minato City Public Health Center');

-- area guide: 1..3 venues (category 0), categories 1 hotel, 2 train, 3 restaurant, 4 convenience, 5 bank, 6 must-see
INSERT INTO trn_sisetu VALUES (1, 'Sample International Convention Center, Main Building', 0, 35.455, 139.638, 0, '1-1-1 Minatomirai, Nishi-ku, Yokohama', '045-000-0001', 'http://127.0.0.1:18080/facility/sisetu_1.png', 'http://127.0.0.1:18080/facility/venue.html');
INSERT INTO trn_sisetu VALUES (2, 'Sample International Convention Center, Annex', 0, 35.456, 139.639, 0, '1-1-2 Minatomirai, Nishi-ku, Yokohama', '045-000-0002', '', 'http://127.0.0.1:18080/facility/venue.html');
INSERT INTO trn_sisetu VALUES (3, 'Exhibition Hall', 0, 35.4545, 139.637, 0, '1-1-3 Minatomirai, Nishi-ku, Yokohama', '045-000-0003', '', 'http://127.0.0.1:18080/facility/venue.html');
INSERT INTO trn_sisetu VALUES (4, 'Hotel Sample Yokohama', 1, 35.4575, 139.633, 0, '2-2-1 Minatomirai, Nishi-ku, Yokohama', '045-000-0004', 'http://127.0.0.1:18080/facility/sisetu_4.png', '');
INSERT INTO trn_sisetu VALUES (5, 'Minatomirai Station', 2, 35.4577, 139.6324, 0, '3-5 Minatomirai, Nishi-ku, Yokohama', '', '', '');
INSERT INTO trn_sisetu VALUES (6, 'Japanese Restaurant Sakura', 3, 35.4568, 139.6355, 0, '2-3-1 Minatomirai, Nishi-ku, Yokohama', '045-000-0006', '', '');
INSERT INTO trn_sisetu VALUES (7, 'Cafe Harbor', 3, 35.4548, 139.6395, 0, '1-2-5 Minatomirai, Nishi-ku, Yokohama', '045-000-0007', '', '');
INSERT INTO trn_sisetu VALUES (8, 'Convenience Store Minato', 4, 35.4558, 139.6362, 0, '2-1-1 Minatomirai, Nishi-ku, Yokohama', '', '', '');
INSERT INTO trn_sisetu VALUES (9, 'Sample Bank ATM', 5, 35.4571, 139.6341, 0, '2-2-5 Minatomirai, Nishi-ku, Yokohama', '', '', '');
INSERT INTO trn_sisetu VALUES (10, 'Rinko Park', 6, 35.459, 139.639, 0, '1-1 Minatomirai, Nishi-ku, Yokohama', '', '', '');
INSERT INTO mst_rest_category_name VALUES (1, 'Japanese');
INSERT INTO mst_rest_category_name VALUES (2, 'Western');
INSERT INTO mst_rest_category_name VALUES (3, 'Cafe');
INSERT INTO trn_rest_category VALUES (6, 1, 1);
INSERT INTO trn_rest_category VALUES (7, 3, 1);
INSERT INTO trn_rest_category VALUES (7, 2, 2);

-- home: banners and pop-up ads (images in assets/img)
INSERT INTO trn_banner VALUES (1, 'banner1_en.png', 'http://127.0.0.1:18080/sponsor/banner1.html', 5);
INSERT INTO trn_banner VALUES (2, 'banner2_en.png', 'http://127.0.0.1:18080/sponsor/banner2.html', 5);
INSERT INTO trn_koukoku VALUES (1, 'koukoku1_en.png', 'http://127.0.0.1:18080/sponsor/koukoku1.html', 1);
INSERT INTO trn_koukoku VALUES (2, 'koukoku2_en.png', 'http://127.0.0.1:18080/sponsor/koukoku2.html', 2);

-- beacons: major 1 = room, 2 = exhibitor
INSERT INTO mst_beacon VALUES (1, 1, 1);
INSERT INTO mst_beacon VALUES (1, 2, 2);
INSERT INTO mst_beacon VALUES (2, 1, 1);
INSERT INTO mst_beacon VALUES (2, 2, 3);

-- exhibitors
INSERT INTO trn_exhibitor VALUES (1, 'Sample Medical Devices Inc.', 'SAMPLE MEDICAL DEVICES', 'http://127.0.0.1:18080/exhibitor/logo_1.png', 'http://127.0.0.1:18080/exhibitor/1.html', 'A', '01', 'Home blood-pressure monitors and remote monitoring devices.', '1-1 Sample-cho, Chiyoda-ku, Tokyo', '03-0000-1001', '03-0000-1002', 'Aoki, Sales', 'info@example.com', '');
INSERT INTO trn_exhibitor VALUES (2, 'Community Health Publishing', 'COMMUNITY HEALTH PUBLISHING', 'http://127.0.0.1:18080/exhibitor/logo_2.png', 'http://127.0.0.1:18080/exhibitor/2.html', 'A', '02', 'Books and journals for public health nurses.', '2-2 Sample, Bunkyo-ku, Tokyo', '03-0000-2001', '03-0000-2002', 'Ueda, Editorial', 'books@example.com', '');
INSERT INTO trn_exhibitor VALUES (3, 'Health Data Systems', 'HEALTH DATA SYSTEMS', 'http://127.0.0.1:18080/exhibitor/logo_3.png', 'http://127.0.0.1:18080/exhibitor/3.html', 'B', '01', 'Demonstrations of a health-guidance record system.', '3-3 Sample, Kita-ku, Osaka', '06-0000-3001', '', 'Eto, Development', 'demo@example.com', '');
INSERT INTO trn_exhibitor VALUES (4, 'Sample Pharma Co., Ltd.', 'SAMPLE PHARMA', 'http://127.0.0.1:18080/exhibitor/logo_4.png', 'http://127.0.0.1:18080/exhibitor/4.html', 'B', '02', 'Vaccine information and awareness materials.', '4-4 Sample, Chuo-ku, Tokyo', '03-0000-4001', '03-0000-4002', 'Ono, Medical Affairs', 'pharma@example.com', 'LS1');
INSERT INTO mst_exhibitor_category VALUES (1, 'Medical Devices', 1);
INSERT INTO mst_exhibitor_category VALUES (2, 'Publishing', 2);
INSERT INTO mst_exhibitor_category VALUES (3, 'Software and Services', 3);
INSERT INTO trn_exhibitor_category VALUES (1, 1, 1);
INSERT INTO trn_exhibitor_category VALUES (2, 1, 2);
INSERT INTO trn_exhibitor_category VALUES (3, 1, 3);
INSERT INTO trn_exhibitor_category VALUES (3, 2, 1);
INSERT INTO trn_exhibitor_category VALUES (4, 1, 1);

-- tap zones: venue drawings (zumen 0..99, pk < 1000), exhibition hall (zumen 100, pk 1001..)
INSERT INTO mst_kaijo_zahyo VALUES (1, 1, 0, 40, 40, 300, 200);
INSERT INTO mst_kaijo_zahyo VALUES (2, 2, 0, 340, 40, 600, 200);
INSERT INTO mst_kaijo_zahyo VALUES (3, 3, 0, 40, 260, 300, 420);
INSERT INTO mst_kaijo_zahyo VALUES (4, 5, 0, 340, 260, 600, 420);
INSERT INTO mst_kaijo_zahyo VALUES (5, 99, 0, 40, 430, 600, 470);
INSERT INTO mst_kaijo_zahyo VALUES (11, 1, 1, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (12, 2, 2, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (13, 3, 3, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (14, 4, 4, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (15, 101, 5, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (16, 5, 99, 60, 80, 580, 400);
INSERT INTO mst_kaijo_zahyo VALUES (1001, 1, 100, 50, 50, 250, 200);
INSERT INTO mst_kaijo_zahyo VALUES (1002, 2, 100, 300, 50, 500, 200);
INSERT INTO mst_kaijo_zahyo VALUES (1003, 3, 100, 50, 300, 250, 450);
INSERT INTO mst_kaijo_zahyo VALUES (1004, 4, 100, 300, 300, 500, 450);
INSERT INTO mst_pin_zahyo VALUES (1001, 2, 1, 150, 125);
INSERT INTO mst_pin_zahyo VALUES (1002, 2, 2, 400, 125);
INSERT INTO mst_pin_zahyo VALUES (1003, 2, 3, 150, 375);
INSERT INTO mst_pin_zahyo VALUES (1004, 2, 4, 400, 375);

-- settings row of Android; every URL points at the conference server replacement (stubs/conferenceserver)
INSERT INTO sys_settei (pk_sys_settei, font_size, app_lock, password_message, password_entered, leaflet_url, cal_renkei, cal_name, whatsnew_file_url, web_userid, post_url, autosync, data_version, luncheon_url, luncheon_loginid, instruction_url, data_url, chart_url, max_bookmark, e_poster_password, e_poster_password_entered, e_poster_loginid, koukoku_display_date, download_password, download_password_entered, download_loginid, exhibitor_cms_update, exhibitor_map_update, koukoku_interval, koukoku_display_order, luncheon_agree, e_poster_agree, download_agree, device_id, evaluation_send_url, device_registration_url, weather_url, beacon_uuid, beacon_update_interval) VALUES (3, 14, 1, 'Please enter the participant password of {GAKKAI_NAME}.', 0, 'http://127.0.0.1:18080/leaflet/', 0, '', 'http://127.0.0.1:18080/upload/news_en.tsv', '', 'http://127.0.0.1:18080/smart_gakkai/', 0, 1, 'http://127.0.0.1:18080/luncheon/', '', 'http://127.0.0.1:18080/instruction/', 'http://127.0.0.1:18080/iphone_update/en/', 'http://127.0.0.1:18080/chart/', 0, 'eposter2027', 0, '', '', 'textdl2027', 0, '', '', '', 3600, 0, 0, 0, 0, '', 'http://127.0.0.1:18080/smart_gakkai/evaluation', 'http://127.0.0.1:18080/smart_gakkai/device_registration', 'http://127.0.0.1:18080/weather/index.html', '5a4bcfce-174e-4bac-a814-092e77f6b7e5', 5.0);

COMMIT;
