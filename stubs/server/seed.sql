-- Seed data of the backend stand-in (stubs/server): one school, class level 3 (Form 3).
-- Passwords are the stand-in's own test passwords.

-- == accounts ==
INSERT INTO users (id, user_chat_unique_key, surname, firstname, lastname, gender, email, password, status, class_level, class_level_name, user_image, phone_number, location, school, academic_year, current_term, school_fees, class_level_handling, class_level_name_handling, course_handling, parent_id, last_seen, firebase_token) VALUES
    (1, 1001, 'Otieno', 'Grace', 'Akinyi', 'Female', 'teacher@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher1.png', '0711000001', '-1.2864,36.8172', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'Mathematics', NULL, 'Online', 'token-grace'),
    (2, 1002, 'Wanjiru', 'Amina', 'Njeri', 'Female', 'amina@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student1.png', '0711000002', '-1.2921,36.8219', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', 4, '12 Dec 2026, 08:15 AM', 'token-amina'),
    (3, 1003, 'Kamau', 'Brian', 'Mwangi', 'Male', 'brian@school.example', 'student123', 'student', '3', 'Form 3', 'https://school-portal.example/SMS/uploads/student2.png', '0711000003', '-1.3032,36.7073', 'Hillside Academy', '2026', 'Term 3', 'notpaid', '', '', '', 4, 'Online', 'token-brian'),
    (4, 1004, 'Wanjiru', 'Joseph', 'Kariuki', 'Male', 'parent@school.example', 'parent123', 'parent', '', '', 'https://school-portal.example/SMS/uploads/parent1.png', '0711000004', '-1.2833,36.8167', 'Hillside Academy', '2026', 'Term 3', 'paid', '', '', '', NULL, '11 Dec 2026, 06:40 PM', 'token-joseph'),
    (5, 1005, 'Mutua', 'Daniel', 'Kioko', 'Male', 'daniel@school.example', 'teacher123', 'teacher', '', '', 'https://school-portal.example/SMS/uploads/teacher2.png', '0711000005', '-1.2700,36.8000', 'Hillside Academy', '2026', 'Term 3', 'paid', '3', 'Form 3', 'English', NULL, 'Online', 'token-daniel');

INSERT INTO uploads (name, data) VALUES
    ('teacher1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63706afd42126218d530aa61f86a0000d0bbbb10ccca94420000000049454e44ae426082'),
    ('student1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da633059114c126218d530aa61f86a0000f7312f10a03805f30000000049454e44ae426082'),
    ('student2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63f8bd879524c430aa6154c3f0d5000000f7bc10345519d50000000049454e44ae426082'),
    ('parent1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da6378e56c4a126218d530aa61f86a0000e7d26210be1783560000000049454e44ae426082'),
    ('teacher2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63e8535945126218d530aa61f86a0000e63c5c10fd057fa30000000049454e44ae426082');

-- == home ==
INSERT INTO slider (image, title, go_to_url) VALUES
    ('https://school-portal.example/SMS/uploads/slide1.png', 'Term 3 opening day', 'https://school-portal.example/SMS/news/term-3-opening'),
    ('https://school-portal.example/SMS/uploads/slide2.png', 'Science fair winners', 'https://school-portal.example/SMS/news/science-fair'),
    ('https://school-portal.example/SMS/uploads/slide3.png', 'Sports day schedule', 'https://school-portal.example/SMS/news/sports-day');

INSERT INTO timetable (class_level, class_level_name, image) VALUES
    ('3', 'Form 3', 'https://school-portal.example/SMS/uploads/timetable3.png');

INSERT INTO uploads (name, data) VALUES
    ('slide1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da637816c840126218d530aa61f86a00003d0337102268e7e70000000049454e44ae426082'),
    ('slide2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63d0ab352209318c6a18d5307c3500007adedd01c927658f0000000049454e44ae426082'),
    ('slide3.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63c8929e45126218d530aa61f86a000064c91f10c86628ad0000000049454e44ae426082'),
    ('timetable3.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63f8ffda9a24c430aa6154c3f0d50000a057251ff96052300000000049454e44ae426082');

-- == tasks ==
INSERT INTO tasks (class_level, no_of_questions, created_by_teacher_id, subject, title, question, task_time, teacher_name, is_task_completed) VALUES
    (3, 2, 1, 'Mathematics', 'Algebra basics', 'Simplify 3x + 2x - 4 and solve 2x = 10.', '2 hours', 'Otieno Grace Akinyi', 'No'),
    (3, 1, 1, 'Mathematics', 'Quadratic equations', 'Solve \(x^2 - 5x + 6 = 0\).', '1 hour', 'Otieno Grace Akinyi', 'No'),
    (3, 3, 1, 'Mathematics', 'Geometry revision', 'Find the area of a circle of radius 7 cm.', '3 days', 'Otieno Grace Akinyi', 'Yes'),
    (3, 1, 5, 'English', 'Essay writing', 'Write a short essay about your village.', '1 week', 'Mutua Daniel Kioko', 'No');

INSERT INTO task_answers (class_level, task_id, subject, title, question, is_task_complete, score, student_id, task_answer, student_name, student_image, class_level_name, academic_year, time_task_was_submitted) VALUES
    (3, 1, 'Mathematics', 'Algebra basics', 'Simplify 3x + 2x - 4 and solve 2x = 10.', 'No', '8', 2, '5x - 4; x = 5', 'Wanjiru Amina Njeri', 'https://school-portal.example/SMS/uploads/student1.png', 'Form 3', '2026', '2026-12-10 09:30:00'),
    (3, 1, 'Mathematics', 'Algebra basics', 'Simplify 3x + 2x - 4 and solve 2x = 10.', 'No', '0', 3, '5x + 4; x = 10', 'Kamau Brian Mwangi', 'https://school-portal.example/SMS/uploads/student2.png', 'Form 3', '2026', '2026-12-10 11:05:00'),
    (3, 3, 'Mathematics', 'Geometry revision', 'Find the area of a circle of radius 7 cm.', 'Yes', '6', 2, '154 cm squared', 'Wanjiru Amina Njeri', 'https://school-portal.example/SMS/uploads/student1.png', 'Form 3', '2026', '2026-12-08 16:45:00');

-- == chats ==
INSERT INTO chats (id, sender_one, sender_two, date_chat_started) VALUES
    (1, 1001, 1002, '10 Dec 2026, 07:30 AM'),
    (2, 1002, 1003, '10 Dec 2026, 04:10 PM'),
    (3, 1004, 1001, '11 Dec 2026, 06:00 PM'),
    (4, 1005, 1003, '11 Dec 2026, 09:00 AM'),
    (5, 1004, 1005, '11 Dec 2026, 07:15 PM');

INSERT INTO messages (id, chat_id, sender_id, receiver_id, message, type, message_date, is_seen) VALUES
    (1, 1, 1001, 1002, 'Good morning Amina, the algebra homework is due on Friday.', 'text', '10 Dec 2026, 07:30 AM', 'Yes'),
    (2, 1, 1002, 1001, 'Thank you madam, I will hand it in on time.', 'text', '10 Dec 2026, 07:45 AM', 'Yes'),
    (3, 2, 1002, 1003, 'Are you coming to the maths club today?', 'text', '10 Dec 2026, 04:10 PM', 'Yes'),
    (4, 2, 1003, 1002, 'Yes, see you in the library.', 'text', '10 Dec 2026, 04:12 PM', 'No'),
    (5, 4, 1005, 1003, 'Brian, please bring your English composition tomorrow.', 'text', '11 Dec 2026, 09:00 AM', 'Yes'),
    (6, 3, 1004, 1001, 'Good evening, how is Amina doing in mathematics?', 'text', '11 Dec 2026, 06:00 PM', 'Yes'),
    (7, 3, 1001, 1004, 'She is doing well, her last test was very good.', 'text', '11 Dec 2026, 06:20 PM', 'No'),
    (8, 5, 1004, 1005, 'Is there a parents meeting this term?', 'text', '11 Dec 2026, 07:15 PM', 'No'),
    (9, 1, 1001, 1002, 'Here is the worked example for question 3.', 'text', '12 Dec 2026, 08:05 AM', 'No'),
    (10, 1, 1001, 1002, 'https://school-portal.example/SMS/uploads/homework1.png', 'image', '12 Dec 2026, 08:06 AM', 'No');

INSERT INTO uploads (name, data) VALUES
    ('homework1.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001649444154789c63d0ab352209318c6a18d5307c3500007adedd01cbfb2db80000000049454e44ae426082');

-- == profile ==

-- == courses ==
-- Courses get ids 1.. in this order: 1 Mathematics, 2 English, 3 Physics (no sections yet), 4 History (class level 2).
INSERT INTO courses (title, image, sections, teacher_name, course_time, course_level, created_by_teacher_id) VALUES
    ('Mathematics', 'https://school-portal.example/SMS/uploads/course1.png', '3', 'Otieno Grace Akinyi', '8:00 AM - 9:00 AM', '3', 1),
    ('English', 'https://school-portal.example/SMS/uploads/course2.png', '2', 'Mutua Daniel Kioko', '9:00 AM - 10:00 AM', '3', 5),
    ('Physics', 'https://school-portal.example/SMS/uploads/course3.png', '4', 'Otieno Grace Akinyi', '11:00 AM - 12:00 PM', '3', 1),
    ('History', 'https://school-portal.example/SMS/uploads/course4.png', '2', 'Mutua Daniel Kioko', '2:00 PM - 3:00 PM', '2', 5);

-- One section of each kind: HTML text with image, video, document and audio; LaTeX with a YouTube video; plain text.
INSERT INTO course_contents (course_id, section_position, section_image_url, section_video_url, section_audio_url, section_text_content, section_document_url, section_title, video_from, section_estimated_time) VALUES
    (1, 1, 'https://school-portal.example/SMS/uploads/section1.png', 'https://school-portal.example/SMS/uploads/lesson1.mp4', 'https://school-portal.example/SMS/uploads/lesson1.mp3', '<b>Algebra</b> uses letters for numbers.', 'https://school-portal.example/SMS/uploads/algebra.pdf', 'Introduction to Algebra', 'server', '15 min'),
    (1, 2, 'empty', 'https://www.youtube.com/embed/E83POT3KS9Y', 'empty', '$$x = \frac{-b \pm \sqrt{b^2-4ac}}{2a}$$', 'empty', 'Quadratic equations', 'youtube', '20 min'),
    (1, 3, 'empty', 'empty', 'empty', 'Solve the exercises at the end of chapter two.', 'empty', 'Practice', 'server', '30 min'),
    (2, 1, 'empty', 'empty', 'https://school-portal.example/SMS/uploads/poem.mp3', 'Read the poem aloud.', 'empty', 'Poetry', 'server', '10 min'),
    (2, 2, 'empty', 'empty', 'empty', 'A noun names a person, place or thing.', 'empty', 'Grammar', 'server', '25 min');

INSERT INTO uploads (name, data) VALUES
    ('course1.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001649444154789c63d0ab352209318c6a18d5307c3500007adedd01cbfb2db80000000049454e44ae426082'),
    ('course2.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001649444154789c6338a6a141126218d530aa61f86a00006a061610d087e3000000000049454e44ae426082'),
    ('course3.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001649444154789c63c8929e45126218d530aa61f86a000064c91f10caba609a0000000049454e44ae426082'),
    ('course4.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001749444154789c63f8dfcf4012224df5a886510d434a030095ce8e1056b20e780000000049454e44ae426082'),
    ('section1.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001549444154789c636068ee270d8d6a18d5307c3500001c9d1210163f880c0000000049454e44ae426082'),
    ('lesson1.mp4', X'000000186674797069736f6d0000020069736f6d69736f32'),
    ('lesson1.mp3', X'494433030000000000004c414d45'),
    ('poem.mp3', X'494433030000000000004c414d45'),
    ('algebra.pdf', X'255044462d312e340a312030206f626a3c3c2f547970652f436174616c6f673e3e656e646f626a0a747261696c65723c3c2f526f6f742031203020523e3e0a2525454f460a');

-- == library ==
-- Comment times follow CommentsAdapter's pattern yy-MM-dd HH:mm:ss (24-hour clock); likers and commenters are chat keys.
INSERT INTO books (id, title, description, image, class_level, category, book_download_url, view_count, likes_count, book_rating) VALUES
    (1, 'Algebra Basics', 'Equations, inequalities and graphs for Form 3.', 'https://school-portal.example/SMS/uploads/book1.png', '3', 'Mathematics', 'https://school-portal.example/SMS/uploads/algebra-basics.pdf', 12, 2, 4.5),
    (2, 'Kenyan Poetry', 'An anthology of Kenyan poems with study notes.', 'https://school-portal.example/SMS/uploads/book2.png', '3', 'Literature', 'https://school-portal.example/SMS/uploads/kenyan-poetry.pdf', 7, 1, 3.5),
    (3, 'Biology Form 3', 'Cells, classification and ecology.', 'https://school-portal.example/SMS/uploads/book3.png', '3', 'Science', 'https://school-portal.example/SMS/uploads/biology-form-3.pdf', 4, 0, 4.0);

INSERT INTO book_likes (book_id, liker_id) VALUES (1, 1001), (1, 1003), (2, 1001);

INSERT INTO comments (commenter_id, book_id, comment_time, comment, commenter_name, comment_profile_image) VALUES
    (1001, 1, '26-01-10 09:30:00', 'Read chapter 2 before Monday.', 'Otieno Grace Akinyi', 'https://school-portal.example/SMS/uploads/teacher1.png'),
    (1003, 1, '26-01-11 04:15:00', 'The graph exercises helped a lot.', 'Kamau Brian Mwangi', 'https://school-portal.example/SMS/uploads/student2.png'),
    (1002, 2, '26-01-12 10:05:00', 'My favourite is the first poem.', 'Wanjiru Amina Njeri', 'https://school-portal.example/SMS/uploads/student1.png');

INSERT INTO uploads (name, data) VALUES
    ('book1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da6338616343126218d530aa61f86a0000abc64010207ac9fb0000000049454e44ae426082'),
    ('book2.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63b0596043126218d530aa61f86a0000dc241810aa0856390000000049454e44ae426082'),
    ('book3.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000164944415478da63b0893a41126218d530aa61f86a000086695e10150783a50000000049454e44ae426082'),
    ('algebra-basics.pdf', X'255044462d312e340a2520416c6765627261204261736963730a2525454f460a'),
    ('kenyan-poetry.pdf', X'255044462d312e340a25204b656e79616e20506f657472790a2525454f460a'),
    ('biology-form-3.pdf', X'255044462d312e340a252042696f6c6f677920466f726d20330a2525454f460a');

-- == attendance ==
INSERT INTO attendance (student_id, class_level, subject, attended, date, time, teacher_name, class_level_name, academic_year, current_term) VALUES
    (2, 2, 'English', 'true', '14-09-25', '08:00 AM', 'Mutua Daniel Kioko', 'Form 2', '2025/2026', 'Term 3'),
    (2, 3, 'Mathematics', 'true', '12-01-26', '08:00 AM', 'Otieno Grace Akinyi', 'Form 3', '2026/2027', 'Term 3'),
    (2, 3, 'English', 'false', '12-01-26', '10:00 AM', 'Mutua Daniel Kioko', 'Form 3', '2026/2027', 'Term 3'),
    (3, 3, 'Mathematics', 'false', '12-01-26', '08:00 AM', 'Otieno Grace Akinyi', 'Form 3', '2026/2027', 'Term 3'),
    (3, 3, 'Biology', 'true', '13-01-26', '09:00 AM', 'Otieno Grace Akinyi', 'Form 3', '2026/2027', 'Term 3');

INSERT INTO subjects (subject_name) VALUES ('Mathematics'), ('English'), ('Biology'), ('Chemistry');

INSERT INTO character_scores (student_id, title, rating, comment) VALUES
    (2, 'Punctuality', '9/10', 'Always on time for class'),
    (2, 'Teamwork', '8/10', 'Works well with others in group tasks'),
    (3, 'Leadership', '7/10', 'Led the science club this term'),
    (3, 'Discipline', '8/10', 'Follows school rules');

-- == achievements ==
INSERT INTO achievements (owner_id, title, description, image) VALUES
    (2, 'Mathematics Olympiad', 'First place in the county mathematics olympiad', 'https://school-portal.example/SMS/uploads/achievement1.png'),
    (2, 'Debate Club', 'Best speaker at the inter-school debate', 'https://school-portal.example/SMS/uploads/achievement2.png'),
    (2, 'Athletics', 'Second in the 800 m at the school games', 'https://school-portal.example/SMS/uploads/achievement3.png'),
    (3, 'Science Fair', 'Best project: a solar water heater', 'https://school-portal.example/SMS/uploads/achievement2.png'),
    (3, 'Football', 'Captain of the winning school team', 'https://school-portal.example/SMS/uploads/achievement1.png');

INSERT INTO certificates (student_id, title, certificate_url) VALUES
    (2, 'Mathematics Olympiad 2026', 'https://school-portal.example/SMS/uploads/certificate1.pdf'),
    (2, 'Debate Best Speaker', 'https://school-portal.example/SMS/uploads/certificate2.pdf'),
    (3, 'Science Fair Winner', 'https://school-portal.example/SMS/uploads/certificate1.pdf'),
    (3, 'Football Champions', 'https://school-portal.example/SMS/uploads/certificate2.pdf');

INSERT INTO uploads (name, data) VALUES
    ('achievement1.png', X'89504e470d0a1a0a0000000d494844520000001000000010080200000090916836000000334944415478da63f84f2260a054c3b3050c68089f064cd5987a1808aa46d3c3408c6a643d235903c9c14a4ec491933468925a01e17a4d570fad518f0000000049454e44ae426082'),
    ('achievement2.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001c4944415478da63f84f2260a0a306bd5a233c6854c3f0d13068121f003712289ff5b54b460000000049454e44ae426082'),
    ('achievement3.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000003f4944415478da63f84f2260182a1a8e69680011cd344054e3d2c3804735563d9469c0548da987020db854a3e961204635b21eb23410a31aae878178d5100400f6323ee3f23b25f20000000049454e44ae426082'),
    ('certificate1.pdf', X'255044462d312e310a312030206f626a3c3c2f547970652f436174616c6f672f50616765732032203020523e3e656e646f626a0a322030206f626a3c3c2f547970652f50616765732f4b6964735b33203020525d2f436f756e7420313e3e656e646f626a0a332030206f626a3c3c2f547970652f506167652f506172656e742032203020522f4d65646961426f785b30203020333030203230305d3e3e656e646f626a0a747261696c65723c3c2f526f6f742031203020523e3e0a2525454f460a'),
    ('certificate2.pdf', X'255044462d312e310a312030206f626a3c3c2f547970652f436174616c6f672f50616765732032203020523e3e656e646f626a0a322030206f626a3c3c2f547970652f50616765732f4b6964735b33203020525d2f436f756e7420313e3e656e646f626a0a332030206f626a3c3c2f547970652f506167652f506172656e742032203020522f4d65646961426f785b30203020343030203330305d3e3e656e646f626a0a747261696c65723c3c2f526f6f742031203020523e3e0a2525454f460a');


-- == report cards ==
-- ids follow the order: 1 Term 1, 2 Term 2 (Form 3), 3 Term 3 2025 (Form 2, seen by no seed user)
INSERT INTO report_cards (title, class_level) VALUES
    ('Term 1 2026 Report Card', '3'),
    ('Term 2 2026 Report Card', '3'),
    ('Term 3 2025 Report Card', '2');

INSERT INTO report_card_records (report_card_id, student_id, subject_name, subject_score, subject_grade, class_level) VALUES
    (1, 2, 'Mathematics', '82', 'A', '3'),
    (1, 2, 'English', '74', 'B+', '3'),
    (1, 2, 'Biology', '68', 'B', '3'),
    (1, 3, 'Mathematics', '55', 'C+', '3'),
    (1, 3, 'English', '61', 'B-', '3'),
    (2, 2, 'Mathematics', '88', 'A', '3'),
    (2, 2, 'English', '79', 'A-', '3');

-- == fees ==
INSERT INTO fees (title, amount, currency_symbol, penalty_fee, class_level, fee_method, due_date, interval_of_recurrence) VALUES
    ('Tuition', 15000, 'KSh ', 500, '3', 'recurring', '30 Sep 2026', 'Termly'),
    ('Examination fee', 2000, 'KSh ', 200, '3', 'onetime', '15 Oct 2026', ''),
    ('Library fee', 500, 'KSh ', 0, '', 'onetime', '15 Oct 2026', ''),
    ('Form 4 trip', 3000, 'KSh ', 0, '4', 'onetime', '01 Nov 2026', '');

INSERT INTO fee_payments (fee_id, student_id, amount_paid, method_of_payment, date_paid) VALUES
    (1, 2, 15000, 'Bank transfer', '2026-09-02'),
    (2, 2, 2000, 'Card', '2026-09-02'),
    (3, 2, 500, 'Card', '2026-09-02'),
    (1, 3, 5000, 'Bank transfer', '2026-09-05');


-- == events ==
INSERT INTO class_events (title, description, class_level) VALUES
    ('Science fair', 'Form 3 presents projects in the main hall on Friday at 10 AM.', '3'),
    ('Mathematics contest', 'The inter-class contest is on Monday; bring a calculator.', '3'),
    ('Form 2 trip', 'Form 2 visits the national museum on Wednesday.', '2');

INSERT INTO notifications (type, title, content, image, url) VALUES
    ('text', 'Closing date', 'The term closes on <b>5 December</b>; reports go home that day.', '', ''),
    ('url', 'Sports day', '', 'https://school-portal.example/SMS/uploads/sports_day.png', 'https://school-portal.example/SMS/uploads/sports_day.png'),
    ('text', 'Parents meeting', 'Parents meet the class teachers on Saturday at 9 AM.', '', '');

INSERT INTO uploads (name, data) VALUES
    ('sports_day.png', X'89504e470d0a1a0a0000000d4948445200000010000000100802000000909168360000001749444154789c637816c84012224df5a886510d434a03003d033710f198cc9d0000000049454e44ae426082');
